<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1>&Aacute;lbuns</h1>
<ul>
<c:forEach var="album" items="${listaAlbuns}" varStatus="s">
<li><img src="escreverCapa.do?indexAlbum=${s.index}" width="32" height="32" alt="capa"/>
<a href="visualizarAlbum.do?albumId=${album.id}"><c:out value="${album.titulo}"/></a> - <c:out value="${album.descricao}"/>
(<a href="exibirCadastroAlbum.do?albumId=${album.id}">editar</a> | <a href="excluirAlbum.do?albumId=${album.id}">excluir</a>)</li>
</c:forEach>
</ul>
