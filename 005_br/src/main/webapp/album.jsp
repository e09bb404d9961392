<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<%-- album corrente: as fotos sao lidas por indice (escreverFoto.do) e o contador de acessos o observa --%>
<c:set var="currentAlbum" value="${album}" scope="session"/>
<h1><c:out value="${album.titulo}"/></h1>
<p><c:out value="${album.descricao}"/> - acessos: <c:out value="${album.numeroAcessos}"/> (<a href="contadorAcessos">contador ao vivo</a>)</p>
<ul>
<c:forEach var="foto" items="${album.listaFotos}" varStatus="s">
<li><a href="visualizarFoto.do?fotoId=${foto.id}&amp;indexFoto=${s.index}"><img src="escreverFoto.do?indexFoto=${s.index}" width="64" alt="foto"/></a>
<c:out value="${foto.legenda}"/> (<a href="excluirFoto.do?albumId=${album.id}&amp;fotoId=${foto.id}">excluir</a>)</li>
</c:forEach>
</ul>
<form action="inserirFoto.do" method="post" enctype="multipart/form-data">
<input type="hidden" name="albumId" value="${album.id}"/>
Legenda: <input name="legenda"/> Arquivo: <input type="file" name="arquivo"/> <input type="submit" value="Enviar foto"/>
</form>
