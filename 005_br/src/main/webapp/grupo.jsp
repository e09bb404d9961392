<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1>Grupo <c:out value="${grupoAcesso.nome}"/></h1>
<ul>
<c:forEach var="membro" items="${grupoAcesso.listaMembros}">
<li><c:out value="${membro.email}"/> (<a href="excluirMembroGrupo.do?grupoId=${grupoAcesso.id}&amp;membroId=${membro.id}">remover</a>)</li>
</c:forEach>
</ul>
<form action="inserirMembroGrupo.do" method="post"><input type="hidden" name="grupoId" value="${grupoAcesso.id}"/>
Novo membro (e-mail): <input name="email"/> <input type="submit" value="Adicionar"/></form>
