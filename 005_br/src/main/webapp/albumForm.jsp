<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1><c:out value="${empty album ? 'Novo album' : 'Editar album'}"/></h1>
<form action="inserirEditarAlbum.do" method="post">
<input type="hidden" name="albumId" value="${album.id}"/>
T&iacute;tulo: <input name="tituloAlbum" value="<c:out value='${album.titulo}'/>"/><br/>
Descri&ccedil;&atilde;o: <input name="descricaoAlbum" value="<c:out value='${album.descricao}'/>"/><br/>
<input type="submit" value="Salvar"/>
</form>
