<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Ingrediente</title></head>
<body>
<p><a href="index.jsp">Receitanet</a></p>
<h1><c:out value="${ingredientType.name}"/></h1>
<p><c:out value="${ingredientType.description}"/> - medido em <c:out value="${ingredientType.measurementUnit.name}"/></p>
<h2>Receitas com este ingrediente</h2>
<ul>
<c:forEach var="recipe" items="${recipeList}">
  <li><a href="readRecipe.do?recipeId=${recipe.id}"><c:out value="${recipe.name}"/></a></li>
</c:forEach>
</ul>
</body>
</html>
