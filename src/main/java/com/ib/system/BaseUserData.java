package com.ib.system;

import com.ib.system.model.ModelData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p><b>Наименование</b>: BaseUserData</p>
 * <p><b>Описание</b>: Базов клас за съхранение информация за потребител.</p>
 */
public class BaseUserData implements ActiveUser, Serializable {

    protected static final long serialVersionUID = 9112147842820255846L;
    static final Logger LOGGER = LoggerFactory.getLogger(BaseUserData.class);


	private final Integer userId;
	private final String liceNames;
	private final String loginName;
	private Integer userModel;
	// индекс по [код на класификация] -> индекс  по [код на достъп] -> разрешен ли е
	private Map<Integer,Map<Integer,Boolean>> accessValues;
	
	protected BaseUserData(Integer userId, String loginName, String liceNames) {
		this.userId = userId;
		this.loginName = loginName;
		this.liceNames = liceNames;
		accessValues = new HashMap<Integer,Map<Integer,Boolean>>();
	}

	/** 
	 * @return the accessValues
	 */
	public Map<Integer, Map<Integer, Boolean>> getAccessValues() {
		return accessValues;
	}

	/** 
	 * @return Имената на лицето
	 */
	public String getLiceNames() {
		return liceNames;
	}

	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * @return the userId
	 */
	@Override
	public Integer getUserId() {
		return userId;
	}

	/**
	 * @return the model
	 */
	public Integer getUserModel() {
		if(userModel == null)
			userModel = ModelData.getSystemModelId();
		return userModel;
	}

	/**
	 * 
	 * @param codeClassif - проверяваната класификация
	 * @param codeAccess - вида на достъпа
	 * @return дали е предоставен достъпа
	 */
	public boolean hasAccess(Integer codeClassif, Integer codeAccess) {
		if(codeClassif == null || codeAccess == null)
			return false;
		
		if(accessValues == null || accessValues.isEmpty())
			return false;
		
		Map<Integer,Boolean> accessByCode = accessValues.get(codeClassif);
		if(accessByCode == null || accessByCode.isEmpty())
			return false;
		
		Boolean allowed = accessByCode.get(codeAccess);
		return allowed != null && allowed;
	}

	/**
	 * @param accessValues the accessValues to set
	 */
	public void setAccessValues(Map<Integer, Map<Integer, Boolean>> accessValues) {
		this.accessValues = accessValues;
	}

	/**
	 * @param userModel the model to set
	 */
	public void setUserModel(Integer userModel) {
		this.userModel = userModel;
	}
}
