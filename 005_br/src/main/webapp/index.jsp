<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>PictWare</title></head><body>
<h1>PictWare</h1>
<p><c:out value="${erroSenha}"/></p>
<form action="login.do" method="post">
E-mail: <input name="login"/> Senha: <input type="password" name="senha"/> <input type="submit" value="Entrar"/>
</form>
<p><a href="cadastro.jsp">Cadastre-se</a> | JSF: <a href="jsf/login.jsf">login</a>, <a href="jsf/cadastro.jsf">cadastro</a></p>
</body></html>
