package com.ib.system;

import java.io.Serializable;

import javax.security.enterprise.CallerPrincipal;

/**
 * <p><b>Наименование</b>: IBUserPrincipal</p>
 * <p><b>Описание</b>: Клас за съхранение информация за потребител (сесиен обект).
 */
public class IBUserPrincipal extends CallerPrincipal implements Serializable {
	
	private static final long serialVersionUID = 2770143335659506412L;
	
	private final BaseUserData userData;
	
	public IBUserPrincipal(BaseUserData ud) {
		super(ud.getLoginName());
		userData = ud;
	}

	public BaseUserData getUserData() {
		return userData;
	}
	
	/**
	 * Дали има достъп до класификация по код
 	 * @param codeClassif - проверяваната класификация
	 * @param codeAccess - вида на достъпа
	 * @return дали е предоставен достъпа
	 */
	public boolean hasAccess(Integer codeClassif, Integer codeAccess) {
		return userData.hasAccess(codeClassif, codeAccess);
	}
}
