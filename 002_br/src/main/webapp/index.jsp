<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Receitanet</title></head>
<body>
<h1>Receitanet</h1>
<p>
  <a href="listRecipes.do">Todas as receitas</a> |
  <a href="listLastRecipes.do">Últimas receitas</a> |
  <a href="listIngredients.do">Ingredientes</a> |
  <a href="WebService?wsdl">WebService (WSDL)</a>
</p>

<h2>Buscar receita</h2>
<form action="searchRecipe.do" method="get">
  Nome: <input type="text" name="recipeName"/>
  <input type="submit" value="Buscar"/>
</form>

<h2>Novo tipo de ingrediente</h2>
<form action="createIngredientType.do" method="post">
  Nome: <input type="text" name="name"/><br/>
  Unidade:
  <select name="measurement">
    <option value="0">unidade(s)</option>
    <option value="1">litro(s)</option>
    <option value="2">grama(s)</option>
  </select><br/>
  Descrição: <input type="text" name="description"/><br/>
  <input type="submit" value="Cadastrar"/>
</form>

<h2>Nova receita</h2>
<form action="createRecipe.do" method="post">
  Nome: <input type="text" name="name"/><br/>
  Descrição curta: <input type="text" name="shortDescription"/><br/>
  Ingredientes (ex.: 2 ovo, 300 farinha): <input type="text" name="ingredientList"/>
  (<a href="listIngredientsQuery?q=">nomes de ingredientes</a>)<br/>
  Preparo:<br/>
  <textarea name="preparation" rows="5" cols="60"></textarea><br/>
  <input type="submit" value="Cadastrar"/>
</form>
</body>
</html>
