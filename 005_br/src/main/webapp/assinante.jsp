<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/menu.jspf" %>
<h1>Meu cadastro (<c:out value="${assinante.login}"/>)</h1>
<c:if test="${param.erro == 'senha'}"><p>A senha e a confirma&ccedil;&atilde;o n&atilde;o conferem.</p></c:if>
<form action="editarAssinante.do" method="post">
Nome: <input name="nome" value="<c:out value='${assinante.nome}'/>"/> Apelido: <input name="apelido" value="<c:out value='${assinante.apelido}'/>"/><br/>
Senha: <input type="password" name="senha"/> Confirma&ccedil;&atilde;o: <input type="password" name="senhaConfirmada"/><br/>
<input type="submit" value="Salvar"/>
</form>
<form action="excluirAssinante.do" method="post"><input type="submit" value="Excluir meu cadastro"/></form>
