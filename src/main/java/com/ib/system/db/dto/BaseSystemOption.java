/*
 * Contract for an option of a system classification code: a display label, a stored value and an
 * extra info string, each readable and writable.
 */
package com.ib.system.db.dto;

/**
 * <B>Интерфейс за опция от системен номенклатурен код.</B><BR>
 *
 */
public interface BaseSystemOption {

    public String getOptionLabel();

    public void setOptionLabel(String optionLabel);

    public String getOptionValue();

    public void setOptionValue(String optionValue);

    public String getDopInfo();

    public void setDopInfo(String dopInfo);
}
