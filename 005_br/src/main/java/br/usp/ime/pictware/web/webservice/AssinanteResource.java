/*
 * Serves one subscriber, addressed by the numeric id taken from the URI, as a Restlet resource:
 * GET returns it as XML, PUT updates it and DELETE removes it. Each instance builds its own
 * service over a Hibernate DAO. PUT and DELETE first check HTTP Basic credentials against the
 * stored subscriber and stop with 401 unless they belong to the same id. Failures inside the
 * update or removal become a 500 with a plain-text message.
 */
package br.usp.ime.pictware.web.webservice;

import br.ime.usp.pictware.util.AssinanteXMLConverter;
import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.AssinanteDAOHibernate;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.FiltroBuscaAssinante;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Representation;
import org.restlet.resource.Resource;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;

public class AssinanteResource extends Resource {

	private ManterAssinanteService manterAssinanteService;
	private String uid;

	public AssinanteResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		getVariants().add(new Variant(MediaType.TEXT_XML));
		manterAssinanteService = new ManterAssinanteService();
		manterAssinanteService.setAssinanteDAO(new AssinanteDAOHibernate());
		// The key must match the {assinante_id} template in PictWareApplication's router.
		uid = (String) request.getAttributes().get("assinante_id");
	}

	@Override
	public Representation getRepresentation(Variant variant) {
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		// A non-numeric id makes parseLong throw NumberFormatException, which is not caught here.
		filtroBusca.setUid(Long.parseLong(uid));
		Assinante assinante = manterAssinanteService.buscarAssinante(filtroBusca);
		// Wrapped in a one-element list so the list-based XML converter can be reused.
		List<Assinante> listaAssinantes = new ArrayList<Assinante>();
		listaAssinantes.add(assinante);
		String xml = AssinanteXMLConverter.assinantesToXML(listaAssinantes);
		StringRepresentation stringRepresentation = new StringRepresentation(xml);
		return stringRepresentation;
	}

	@Override
	public boolean allowPut() {
		return true;
	}

	/**
	 * Só o próprio assinante, com login e senha (HTTP Basic), altera ou exclui o seu cadastro.
	 */
	private boolean autorizado() {
		ChallengeResponse credenciais = getRequest().getChallengeResponse();
		Assinante assinante = credenciais == null ? null
				: manterAssinanteService.buscarAssinante(credenciais.getIdentifier(), credenciais.getSecret());
		// The stored id is compared as text, so a URI id of "007" does not match subscriber 7,
		// whose id prints as "7".
		if (assinante == null || !assinante.getId().toString().equals(uid)) {
			getResponse().setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
			return false;
		}
		return true;
	}

	@Override
	public void put(Representation representation) {
		if (!autorizado()) {
			// autorizado has already set the 401 status, so nothing else is written.
			return;
		}
		Form form = new Form(representation);
		String assinanteXML = form.getFirstValue("data");
		Representation rep = null;
		try {
			Assinante assinante = AssinanteXMLConverter.assinanteFromXML(assinanteXML);
			// Only password, name and nickname are taken from the XML. The login is left as
			// stored, and the id comes from the URI, not the body.
			assinante = manterAssinanteService.atualizarInfoAssinante(Long.parseLong(uid), assinante.getSenha(), assinante.getNome(), assinante.getApelido());
			getResponse().setStatus(Status.SUCCESS_OK);
			// The body echoes the XML that was sent, not the object returned by the service.
			rep = new StringRepresentation(assinanteXML, MediaType.TEXT_XML);
			rep.setIdentifier(getRequest().getResourceRef().getIdentifier());
		}
		catch (Throwable thr) {
			getResponse().setStatus(Status.SERVER_ERROR_INTERNAL);
			rep = new StringRepresentation("Erro ao atualizar cadastro do assinante", MediaType.TEXT_PLAIN);
		}

		getResponse().setEntity(rep);
	}
	
	@Override
	public boolean allowDelete() {
		return true;
	}
	
	@Override
	public void delete() {
		if (!autorizado()) {
			return;
		}
		try {
			FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
			filtroBusca.setUid(Long.parseLong(uid));
			manterAssinanteService.excluirCadastroAssinante(filtroBusca);
			// Success returns 204 with no entity.
			getResponse().setStatus(Status.SUCCESS_NO_CONTENT);
		} catch (Throwable thr) {
			getResponse().setStatus(Status.SERVER_ERROR_INTERNAL);
			getResponse().setEntity(new StringRepresentation("Erro ao atualizar cadastro do assinante", MediaType.TEXT_PLAIN));
		}
	}

}
