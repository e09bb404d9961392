<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1>Fotos externas: <c:out value="${param.query}"/></h1>
<c:if test="${empty listaFotos}"><p>Nenhuma foto encontrada.</p></c:if>
<ul>
<c:forEach var="foto" items="${listaFotos}">
<li><a href="<c:out value='${foto.linkFotoTamanhoNormal}'/>"><img src="<c:out value='${foto.linkFotoThumbnail}'/>" alt="thumb"/> <c:out value="${foto.titulo}"/></a>
(<c:out value="${foto.linkOwnerFoto}"/>)</li>
</c:forEach>
</ul>
