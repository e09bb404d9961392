/*
 * Converts subscriber objects to and from XML with XStream. Each method builds its own XStream
 * instance and configures it before use. Writing a list leaves out the password, album and access
 * group fields. Reading turns on XStream's type permissions, so only the listed types can be
 * rebuilt from the XML.
 */
package br.ime.usp.pictware.util;

import br.usp.ime.pictware.business.assinante.bo.Assinante;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.List;

/**
 * Classe que encapsula as operações de conversão entre XML e objetos do tipo
 * {@link Assinante}.
 * 
 * Utiliza {@link XStream} para realizar a conversão de objetos para XML.
 */
public class AssinanteXMLConverter {

	/**
	 * Each call creates a fresh XStream, so these aliases and omitted fields apply only to this
	 * conversion. The aliases give the XML element names for the list and for each subscriber.
	 */
	public static String assinantesToXML(List<Assinante> listaAssinantes) {
		XStream xStream = new XStream();

		xStream.alias("assinantes", java.util.List.class);
		xStream.alias("assinante", Assinante.class);
		// The password, album list and access group list are never written, so the XML carries
		// only the remaining subscriber fields.
		xStream.omitField(Assinante.class, "senha");
		xStream.omitField(Assinante.class, "listaAlbuns");
		xStream.omitField(Assinante.class, "listaGrupoAcesso");

		String xml = xStream.toXML(listaAssinantes);

		return xml;
	}

	public static Assinante assinanteFromXML(String xml) {
		XStream xStream = new XStream();

		xStream.aliasType("assinante", Assinante.class);
		// NONE first denies every type. The later permissions then admit only null, primitives,
		// the four listed classes and types matched by the business package wildcard. fromXML
		// rejects any other type found in the XML.
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { Assinante.class, String.class,
				java.util.ArrayList.class, java.util.Date.class });
		xStream.allowTypesByWildcard(new String[] { "br.usp.ime.pictware.business.**" });
		
		// The cast throws ClassCastException if the XML root is an allowed type other than
		// Assinante.
		Assinante assinante = (Assinante) xStream.fromXML(xml);
		
		return assinante;
	}
}
