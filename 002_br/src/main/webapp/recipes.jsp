<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Receitas</title></head>
<body>
<p><a href="index.jsp">Receitanet</a></p>
<c:if test="${searchName != null}"><h1>Busca: <c:out value="${searchName}"/></h1></c:if>
<h1>Receitas</h1>
<ul>
<c:forEach var="recipe" items="${recipeList}">
  <li><a href="readRecipe.do?recipeId=${recipe.id}"><c:out value="${recipe.name}"/></a>
    - <c:out value="${recipe.shortDescription}"/></li>
</c:forEach>
</ul>
</body>
</html>
