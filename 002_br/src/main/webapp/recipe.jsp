<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Receita</title></head>
<body>
<p><a href="index.jsp">Receitanet</a></p>
<c:choose>
<c:when test="${recipe == null}">
  <h1>Receita não encontrada</h1>
</c:when>
<c:otherwise>
  <h1><c:out value="${recipe.name}"/></h1>
  <p><c:out value="${recipe.shortDescription}"/></p>
  <h2>Ingredientes</h2>
  <ul>
  <c:forEach var="ingredient" items="${recipe.ingredientList}">
    <li><c:out value="${ingredient.quantity}"/> <c:out value="${ingredient.type.measurementUnit.name}"/> de
      <a href="readIngredient.do?ingredientTypeId=${ingredient.type.id}"><c:out value="${ingredient.type.name}"/></a></li>
  </c:forEach>
  </ul>
  <h2>Preparo</h2>
  <p><c:out value="${recipe.preparation}"/></p>
</c:otherwise>
</c:choose>
</body>
</html>
