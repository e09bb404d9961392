<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>PictWare - cadastro</title></head><body>
<h1>Cadastro de assinante</h1>
<c:if test="${param.erro == 'senha'}"><p>A senha e a confirma&ccedil;&atilde;o n&atilde;o conferem.</p></c:if>
<c:if test="${param.erro == 'duplicado'}"><p>E-mail j&aacute; cadastrado.</p></c:if>
<form action="inserirAssinante.do" method="post">
E-mail: <input name="login"/> (<a href="#" onclick="window.open('verificaEmail.do?login='+encodeURIComponent(this.parentNode.login.value));return false;">verificar</a>)<br/>
Senha: <input type="password" name="senha"/> Confirma&ccedil;&atilde;o: <input type="password" name="senhaConfirmada"/><br/>
Nome: <input name="nome"/> Apelido: <input name="apelido"/><br/>
<input type="submit" value="Cadastrar"/>
</form>
</body></html>
