<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1><c:out value="${foto.legenda}"/></h1>
<p><img src="escreverFoto.do?indexFoto=${param.indexFoto}" alt="foto"/></p>
<p><c:out value="${foto.nomeArquivo}"/> (<c:out value="${foto.tipoArquivo}"/>, <c:out value="${foto.tamanhoArquivo}"/> bytes) - acessos: <c:out value="${foto.numeroAcessos}"/></p>
