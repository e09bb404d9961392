<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Ingredientes</title></head>
<body>
<p><a href="index.jsp">Receitanet</a></p>
<h1>Ingredientes</h1>
<ul>
<c:forEach var="ingredientType" items="${ingredientList}">
  <li><a href="readIngredient.do?ingredientTypeId=${ingredientType.id}"><c:out value="${ingredientType.name}"/></a>
    (<c:out value="${ingredientType.measurementUnit.name}"/>)</li>
</c:forEach>
</ul>
</body>
</html>
