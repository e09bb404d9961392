/*
 * Exposes the subscriber collection as a Restlet resource: GET lists every subscriber as XML, and
 * POST registers a new one from an XML document sent in the form field "data". The new
 * subscriber's URI is built from this collection's URI plus its id, which is the path
 * AssinanteResource serves.
 */
package br.usp.ime.pictware.web.webservice;

import br.ime.usp.pictware.util.AssinanteXMLConverter;
import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.AssinanteDAOHibernate;

import java.util.List;

import org.restlet.Context;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Representation;
import org.restlet.resource.Resource;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;

public class AssinantesResource extends Resource {

	private ManterAssinanteService manterAssinanteService;

	public AssinantesResource(Context context, Request request, Response response) {
		super(context, request, response);
		getVariants().add(new Variant(MediaType.TEXT_XML));
		manterAssinanteService = new ManterAssinanteService();
		manterAssinanteService.setAssinanteDAO(new AssinanteDAOHibernate());
	}

	@Override
	public Representation getRepresentation(Variant variant) {
		// The whole list is loaded and converted at once, with no paging.
		List<Assinante> listaAssinantes = manterAssinanteService.buscarAssinantes();
		String xml = AssinanteXMLConverter.assinantesToXML(listaAssinantes);
		StringRepresentation stringRepresentation = new StringRepresentation(xml);
		return stringRepresentation;
	}

	@Override
	public boolean allowPost() {
		return true;
	}
	
	@Override
	public void post(Representation representation) {
		Form form = new Form(representation);
		String assinanteXML = form.getFirstValue("data");
		Representation rep = null;
		// Any Throwable from parsing or registering becomes a 500 with a plain-text body instead
		// of propagating.
		try {
			Assinante assinante = AssinanteXMLConverter.assinanteFromXML(assinanteXML);
			// Login, password, name and nickname come from the parsed XML, and the returned object
			// supplies the id used in the new URI.
			assinante = manterAssinanteService.cadastrarAssinante(assinante.getLogin(), assinante.getSenha(), assinante.getNome(), assinante.getApelido());
			getResponse().setStatus(Status.SUCCESS_CREATED);
			rep = new StringRepresentation(assinanteXML, MediaType.TEXT_XML);
			// For a request to .../assinante and a new id 42, the identifier becomes
			// .../assinante/42, matching the single-subscriber route.
			rep.setIdentifier(getRequest().getResourceRef().getIdentifier()+"/"+assinante.getId());
		}
		catch (Throwable thr) {
			getResponse().setStatus(Status.SERVER_ERROR_INTERNAL);
			rep = new StringRepresentation("Erro ao cadastrar assinante", MediaType.TEXT_PLAIN);
		}

		getResponse().setEntity(rep);
	}
	
}
