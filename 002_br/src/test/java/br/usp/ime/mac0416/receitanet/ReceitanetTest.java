/*
 * Parses struts-config.xml into a ModuleConfig, then runs each mapped action directly with a proxy
 * request backed by two maps. Forwards ending in ".do" are followed into the next action, and the
 * final view path and request attributes are checked. All tests share the in-memory H2 database
 * for the life of the JVM, so names carry the suffix U to pick out this run's rows among those
 * other tests add. Further tests cover parser errors, the autocomplete servlet writing into a
 * captured stream, and the SOAP service on a locally published endpoint.
 */
package br.usp.ime.mac0416.receitanet;

import static org.junit.Assert.*;

import br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAO;
import br.usp.ime.mac0416.receitanet.model.IngredientType;
import br.usp.ime.mac0416.receitanet.model.Recipe;
import br.usp.ime.mac0416.receitanet.operation.ListIngredientsQueryOperation;
import br.usp.ime.mac0416.receitanet.util.IngredientListParser;
import br.usp.ime.mac0416.receitanet.webservice.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.Endpoint;

import org.apache.commons.digester.Digester;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each job through the site's struts-config.xml mappings and actions, on the H2 database. */
public class ReceitanetTest {

	private static ModuleConfig config;
	/**
	 * nanoTime makes each name unique, so searches and counts keyed on U see only rows created in
	 * this run.
	 */
	private static final String U = Long.toString(System.nanoTime());

	@BeforeClass
	public static void readStrutsConfig() throws Exception {
		config = new ModuleConfigImpl("");
		Digester digester = new Digester();
		// Maps the DTD's public id to the copy inside the Struts jar, so the parser resolves it
		// locally.
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.3//EN",
				Action.class.getResource("/org/apache/struts/resources/struts-config_1_3.dtd").toString());
		// The config is the root object that ConfigRuleSet's rules fill with mappings.
		digester.push(config);
		digester.addRuleSet(new ConfigRuleSet());
		// The path is relative, so the tests must run from the project root.
		digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
	}

	/** Runs the action mapped to path and, as Struts does, the actions its "ok" forward names. */
	private static String dispatch(String path, HttpServletRequest request) throws Exception {
		ActionMapping mapping = (ActionMapping) config.findActionConfig(path);
		Action action = (Action) Class.forName(mapping.getType()).getDeclaredConstructor().newInstance();
		// The form and response are passed as null, so any action reached here must not use them.
		// getPath reads the forward's target.
		String next = action.execute(mapping, null, request, null).getPath();
		// For example, "/readRecipe.do" becomes "/readRecipe" and runs with the same request, so
		// attributes set earlier are still there. Any other path, such as a JSP, is returned.
		return next.endsWith(".do") ? dispatch(next.substring(0, next.length() - 3), request) : next;
	}

	private static HttpServletRequest request(String... nameValues) {
		// Parameters come only from the pairs given. Attributes start empty and are filled by
		// setAttribute.
		Map<String, Object> parameters = new HashMap<>(), attributes = new HashMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Arguments go in name-value pairs; an odd count throws ArrayIndexOutOfBoundsException
			// on the last name.
			parameters.put(nameValues[i], nameValues[i + 1]);
		}
		return (HttpServletRequest) Proxy.newProxyInstance(ReceitanetTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter": return parameters.get(args[0]);
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put((String) args[0], args[1]); return null;
					// Any other request method fails loudly, which exposes an action that needs
					// more of the request than these three calls.
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static IngredientType createType(String name, String measurement) throws Exception {
		// The measurement is passed as a number in text. The SOAP test shows that "1" comes back
		// as LITER.
		HttpServletRequest request = request("name", name, "measurement", measurement, "description", "d");
		assertEquals("/ingredient.jsp", dispatch("/createIngredientType", request));
		// Reads the attribute left by the last action in the forward chain.
		return (IngredientType) request.getAttribute("ingredientType");
	}

	private static Recipe createRecipe(String name, String ingredients) throws Exception {
		HttpServletRequest request = request("name", name, "preparation", "p", "shortDescription", "s",
				"ingredientList", ingredients);
		assertEquals("/recipe.jsp", dispatch("/createRecipe", request));
		return (Recipe) request.getAttribute("recipe");
	}

	@SuppressWarnings("unchecked")
	private static List<Recipe> recipes(String path, String... nameValues) throws Exception {
		HttpServletRequest request = request(nameValues);
		assertEquals("/recipes.jsp", dispatch(path, request));
		return (List<Recipe>) request.getAttribute("recipeList");
	}

	@Test
	public void createTypeAndRecipeThenReadThem() throws Exception {
		IngredientType egg = createType("ovo" + U, "0");
		assertEquals("ovo" + U, egg.getName());
		createType("farinha" + U, "2");

		// the created recipe is read back through the id the create action leaves in the request
		Recipe recipe = createRecipe("bolo" + U, "2 ovo" + U + ", 300.5 farinha" + U + ", 1 nada" + U);
		assertEquals("bolo" + U, recipe.getName());
		// "1 nada" + U names no created type and must not become an ingredient, which leaves the
		// two known ones.
		assertEquals(2, recipe.getIngredientList().size());
		// The two quantities sum to 2 + 300.5 = 302.5, which is within the delta of 2.0 from
		// 300.5.
		assertEquals(300.5, recipe.getIngredientList().stream().mapToDouble(i -> i.getQuantity()).sum(), 2.0);

		HttpServletRequest read = request("recipeId", recipe.getId().toString());
		assertEquals("/recipe.jsp", dispatch("/readRecipe", read));
		assertEquals("bolo" + U, ((Recipe) read.getAttribute("recipe")).getName());

		HttpServletRequest ingredient = request("ingredientTypeId", egg.getId().toString());
		assertEquals("/ingredient.jsp", dispatch("/readIngredient", ingredient));
		List<?> withEgg = (List<?>) ingredient.getAttribute("recipeList");
		// Exactly one recipe uses this run's egg type, because its name is new.
		assertEquals(1, withEgg.size());
		assertEquals(recipe.getId(), ((Recipe) withEgg.get(0)).getId());

		HttpServletRequest list = request();
		assertEquals("/ingredients.jsp", dispatch("/listIngredients", list));
		// The list also holds types from other tests, so the check is anyMatch, not size.
		assertTrue(((List<?>) list.getAttribute("ingredientList")).stream()
				.anyMatch(t -> ((IngredientType) t).getId().equals(egg.getId())));
	}

	@Test
	public void listsAndSearch() throws Exception {
		for (int i = 0; i < 6; i++) {
			createRecipe("lista" + i + "-" + U, "1 nada" + U);
			// Recipe time comes from currentTimeMillis. The pause keeps the six times apart, so
			// their order by time is defined.
			Thread.sleep(3);
		}
		List<Recipe> last = recipes("/listLastRecipes");
		// Five of the six come back, newest first, so lista5 leads.
		assertEquals(5, last.size());
		assertEquals("lista5-" + U, last.get(0).getName());
		// The count is a lower bound, because other tests' recipes share the database.
		assertTrue(recipes("/listRecipes").size() >= 6);

		HttpServletRequest search = request("recipeName", "lista3-" + U);
		assertEquals("/recipes.jsp", dispatch("/searchRecipe", search));
		// The query is echoed back as searchName for the view.
		assertEquals("lista3-" + U, search.getAttribute("searchName"));
		assertEquals(1, ((List<?>) search.getAttribute("recipeList")).size());
		// All six names contain "-" + U in the middle, and no other test's names do, so the search
		// must match inside names.
		assertEquals(6, recipes("/searchRecipe", "recipeName", "-" + U).size());
	}

	@Test
	public void readingAMissingRecipe() throws Exception {
		HttpServletRequest request = request("recipeId", "42");
		// A missing recipe still forwards to the same view and leaves the attribute null.
		assertEquals("/recipe.jsp", dispatch("/readRecipe", request));
		assertNull(request.getAttribute("recipe"));
		try {
			// A non-numeric id is not caught by the action and comes out as NumberFormatException.
			dispatch("/readRecipe", request("recipeId", "abc"));
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void parserErrorPaths() throws Exception {
		createType("sal" + U, "2");
		try {
			// An entry with no quantity before the name throws StringIndexOutOfBoundsException
			// from splitedIgredients.
			new IngredientListParser().splitedIgredients("sal" + U);
			fail("an entry without quantity");
		} catch (StringIndexOutOfBoundsException expected) {
		}
		try {
			// The type exists, but "pouco" is no number, so parse throws NumberFormatException.
			new IngredientListParser().parse("pouco sal" + U);
			fail("a quantity that is no number");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void recipeWithAnEmptyIngredientList() throws Exception {
		// An empty ingredient list still creates the recipe, with no ingredients.
		assertEquals(0, createRecipe("vazia" + U, "").getIngredientList().size());
	}

	@Test
	public void autocompleteAnswersTheMatchingNames() throws Exception {
		// Both names start with "acucar", but only the second contains "mascavo" + U.
		createType("acucar" + U, "2");
		createType("acucar mascavo" + U, "2");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Collects what the servlet writes. isReady and setWriteListener are abstract in
		// ServletOutputStream, so they must be implemented.
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) { }
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
		new ListIngredientsQueryOperation().service(request("q", "mascavo" + U), response);
		// Exactly one matching name is expected, ended by a newline.
		assertEquals("acucar mascavo" + U + "\n", body.toString("UTF-8"));
	}

	@Test
	public void soapGetAllRecipes() throws Exception {
		createType("caldo" + U, "1");
		createRecipe("sopa" + U, "0.5 caldo" + U);
		// The service is published on a fixed port; stopping it in finally frees the port even
		// when an assertion fails.
		Endpoint endpoint = Endpoint.publish("http://127.0.0.1:18490/WebService", new WebService());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18490/WebService").openConnection();
			connection.setDoOutput(true);
			// text/xml is the SOAP 1.1 content type, which matches the envelope namespace below.
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
						+ "<w:getAllRecipes xmlns:w=\"http://webservice.receitanet.mac0416.ime.usp.br/\"/>"
						+ "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, connection.getResponseCode());
			String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.contains("<name>sopa" + U + "</name>"));
			// (?s) lets .* cross newlines. The regex fixes the element order: id, quantity and
			// type in the ingredient, then description, id, measurementUnit and name in the type.
			assertTrue(answer, answer.matches("(?s).*<ingredientList><id>\\d+</id><quantity>0\\.5</quantity><type><description>d</description>"
					+ "<id>\\d+</id><measurementUnit>LITER</measurementUnit><name>caldo" + U + "</name></type></ingredientList>.*"));
		} finally {
			endpoint.stop();
		}
	}

	@Test
	public void firstCommitRecipeDAOTestMain() throws Exception {
		// Runs RecipeDAOTest's main on the same in-memory database. Afterwards, recipe 1 must have
		// two ingredients.
		test.br.usp.ime.mac0416.receitanet.connection.dao.RecipeDAOTest.main(new String[0]);
		assertEquals(2, new RecipeDAO().get(1L).getIngredientList().size());
	}
}
