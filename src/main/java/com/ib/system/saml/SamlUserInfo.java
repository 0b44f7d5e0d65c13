package com.ib.system.saml;

import java.util.List;

/**
 * Данните за потребителя, прочетени от отговора на доставчика на идентичност (eAuth).
 */
public class SamlUserInfo {

	private List<Object> extensions;
	private boolean recognized;
	private String email;
	private String egn;
	private String namesLat;

	/** Разширенията (samlp:Extensions) на отговора */
	public List<Object> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<Object> extensions) {
		this.extensions = extensions;
	}

	/** true, ако доставчикът е разпознал лицето (статус Success) */
	public boolean isRecognized() {
		return recognized;
	}

	public void setRecognized(boolean recognized) {
		this.recognized = recognized;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEgn() {
		return egn;
	}

	public void setEgn(String egn) {
		this.egn = egn;
	}

	/** Имената на латиница */
	public String getNamesLat() {
		return namesLat;
	}

	public void setNamesLat(String namesLat) {
		this.namesLat = namesLat;
	}
}
