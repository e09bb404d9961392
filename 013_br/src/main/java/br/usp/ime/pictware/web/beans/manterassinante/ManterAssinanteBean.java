/*
 * Backs the subscriber login and sign-up forms: form fields are filled through the setters, and
 * then loginAction or cadastrarAction calls the ManterAssinanteService singleton and stores the
 * resulting Assinante in the HTTP session. Each action returns an outcome string used for
 * navigation. Error texts come from the locale-specific MessageResource bundle and are queued as
 * FacesMessages.
 */
package br.usp.ime.pictware.web.beans.manterassinante;

import br.usp.ime.pictware.application.assinante.service.ManterAssinanteService;
import br.usp.ime.pictware.business.assinante.bo.Assinante;

import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class ManterAssinanteBean  {  

	private String login;
	private String senha;
	private String senhaConfirmada;
	private String nome;
	private String apelido;

	/**
	 * Bound to the confirmation field so that cadastrarAction can attach its mismatch message to
	 * that component's client id.
	 */
	private UIInput senhaConfirmadaInput;

	public UIInput getSenhaConfirmadaInput() {
		return senhaConfirmadaInput;
	}

	public void setSenhaConfirmadaInput(UIInput senhaConfirmadaInput) {
		this.senhaConfirmadaInput = senhaConfirmadaInput;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getSenhaConfirmada() {
		return senhaConfirmada;
	}

	public void setSenhaConfirmada(String senhaConfirmada) {
		this.senhaConfirmada = senhaConfirmada;
	}

	/**
	 * @return the nome
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @param nome the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return the apelido
	 */
	public String getApelido() {
		return apelido;
	}

	/**
	 * @param apelido the apelido to set
	 */
	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	/**
	 * Validator-style method that marks the component invalid and queues the localized
	 * "InvalidEmail" message when the value has no '@'; for example "ana.exemplo" fails while
	 * "a@b" passes, since nothing else is checked.
	 */
	public void validateEmail(FacesContext context, UIComponent component, Object value) {
		String email = (String) value;

		// Check email contains an @
		if (email.indexOf('@') == -1) {
			String errorMessage = getMessageFromBundle(context, "InvalidEmail");
			((UIInput) component).setValid(false);
			FacesMessage message = new FacesMessage(errorMessage);
			context.addMessage(component.getClientId(context), message);
		}
	}

	public String loginAction() {

		FacesContext ctx = FacesContext.getCurrentInstance();  
		HttpSession session = (HttpSession) ctx.getExternalContext().getSession(false);  

		ManterAssinanteService manterAssinanteService = ManterAssinanteService.getInstance();
		Assinante assinante = manterAssinanteService.buscarAssinante(login, senha);

		if(assinante!=null) {

			// A successful login discards the current session and opens a new one, so attributes
			// from before authentication do not carry over; "uid" and "assinante" go into the new
			// session.
			session.invalidate();
			session = (HttpSession) ctx.getExternalContext().getSession(true);
			session.setAttribute("uid", assinante.getId());
			session.setAttribute("assinante", assinante);

			return "autenticado";
		}

		// A failed login also invalidates the session, and the message is added with a null client
		// id, so it is not tied to any field.
		session.invalidate();

		String errorMessage = getMessageFromBundle(ctx, "UserNotFound");
		ctx.addMessage(null, new FacesMessage(errorMessage));
		return "nao-autenticado";
	}

	public String cadastrarAction() {

		FacesContext ctx = FacesContext.getCurrentInstance();  
		HttpSession session = (HttpSession) ctx.getExternalContext().getSession(false);  


		// The confirmation is checked before any service call, so a mismatch returns
		// "senha-nao-confirmada" without registering anything.
		if(!senhaConfirmada.equals(senha)) {
			String errorMessage = getMessageFromBundle(ctx, "WrongSignUpPassword");
			ctx.addMessage(senhaConfirmadaInput.getClientId(ctx), new FacesMessage(errorMessage));
			return "senha-nao-confirmada";
		}

		Assinante assinante = ManterAssinanteService.getInstance().cadastrarAssinante(login, senha, nome, apelido);
		
		// Unlike loginAction, this keeps the current session and stores only "assinante", not
		// "uid".
		session.setAttribute("assinante", assinante);

		return "usuario-cadastrado";
	}

	private String getMessageFromBundle(FacesContext ctx, String key) {
		// Looks up the key in the bundle for the view root's locale; ResourceBundle.getString
		// throws MissingResourceException when the key is absent.
		ResourceBundle bundle = ResourceBundle.getBundle("messageresource.MessageResource", ctx.getViewRoot().getLocale());
		String errorMessage = bundle.getString(key);

		return errorMessage;

	}

}
