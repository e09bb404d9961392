<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1>Grupos de acesso</h1>
<ul>
<c:forEach var="grupo" items="${listaGruposAcesso}">
<li><a href="editarGrupoAcesso.do?grupoId=${grupo.id}"><c:out value="${grupo.nome}"/></a> (<a href="excluirGrupoAcesso.do?grupoId=${grupo.id}">excluir</a>)</li>
</c:forEach>
</ul>
<form action="inserirGrupoAcesso.do" method="post">Novo grupo: <input name="nomeGrupo"/> <input type="submit" value="Criar"/></form>
