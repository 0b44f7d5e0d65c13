/*
 * Maps one row of SYSTEM_CLASSIF_OPIS, the descriptor of a classification, to a JPA entity that
 * carries its flags (sorting, caching, dynamic, logical, external, editability) and inherits a
 * multilingual name from MultilangEntity. An instance can be filled by JPA, by the "filterByName"
 * native query mapping through the seven-argument constructor, or straight from a JDBC ResultSet
 * row. printObject flattens the fields into label/column/value rows for the journal view, and
 * toSystemJournal builds the journal entry from the opis journal code and the id. The items list
 * is not stored by JPA and is created empty on first access.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.MultilangEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.Multilang;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.SqlResultSetMappings;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;

/**
 * Both mappings serve native queries: "filterByName" feeds the seven-argument constructor in the
 * listed column order, and "multilangConstruct" builds Multilang objects from the TEKST_KEY, LANG,
 * TEKST and TEKSTOPI columns.
 */
@SqlResultSetMappings({

	@SqlResultSetMapping(name = "filterByName", classes = @ConstructorResult(targetClass = SystemClassifOpis.class, columns = {
			@ColumnResult(name = "ID", type = Integer.class), @ColumnResult(name = "TEKST", type = String.class),
			@ColumnResult(name = "ABC_SORT", type = Boolean.class), @ColumnResult(name = "USER_EDITABLE", type = Boolean.class),
			@ColumnResult(name = "DNAMIC", type = Boolean.class), @ColumnResult(name = "LOGICAL", type = Boolean.class),
			@ColumnResult(name = "EXTRNAL", type = Boolean.class) })),

	@SqlResultSetMapping(name = "multilangConstruct", classes = @ConstructorResult(targetClass = Multilang.class, columns = {
			@ColumnResult(name = "TEKST_KEY", type = Integer.class), @ColumnResult(name = "LANG", type = Integer.class),
			@ColumnResult(name = "TEKST", type = String.class), @ColumnResult(name = "TEKSTOPI", type = String.class) })) })
@Entity
@Table(name = "SYSTEM_CLASSIF_OPIS")
public class SystemClassifOpis extends MultilangEntity implements AuditExt {

	private static final long serialVersionUID = 7018212633244642335L;

	// With allocationSize 1, each insert draws exactly one value from SEQ_SYSTEM_CLASSIF_OPIS,
	// with no block of ids reserved on the client.
	@JournalAttr(label = "id", defaultText = "Код на класификация")
	@SequenceGenerator(name = "SystemClassifOpis", sequenceName = "SEQ_SYSTEM_CLASSIF_OPIS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemClassifOpis")
	@Column(name = "ID")
	private Integer id;

	// New descriptors start at level 1 unless a setter or the ResultSet constructor overrides it.
	@JournalAttr(label = "levelExpand", defaultText = "Ниво на развитие")
	@Column(name = "LEVEL_EXPAND")
	private Integer levelExpand = 1;

	/** Кеширане при стартиране на сървъра. */
	@JournalAttr(label = "cacheStartup", defaultText = "Кеширане при стартиране на сървъра")
	@Column(name = "CACHE_STARTUP")
	private boolean cacheStartup;

	@Column(name = "ABC_SORT")
	private boolean abcSort;

	@JournalAttr(label = "dynamic", defaultText = "Динамична")
	@Column(name = "DNAMIC")
	private boolean dynamic;

	@JournalAttr(label = "dynamicMethod", defaultText = "Метод за изграждане на динамична класификация")
	@Column(name = "DYNAMIC_METHOD")
	private String dynamicMethod;

	@JournalAttr(label = "external", defaultText = "Външна")
	@Column(name = "EXTRNAL")
	private boolean external;

	// Defaults to true, so a descriptor made with the no-argument constructor is user editable
	// until cleared.
	@Column(name = "USER_EDITABLE")
	private boolean userEditable = true;

	@JournalAttr(label = "logical", defaultText = "Логическа")
	@Column(name = "LOGICAL")
	private boolean logical;

	// Null means no source classification; printObject then shows no source name.
	@JournalAttr(label = "logicalSourceId", defaultText = "Класификация източник на логическа номенклатура", classifID = "-1")
	@Column(name = "LOGICAL_SOURCE_ID")
	private Integer logicalSourceId;

	@JournalAttr(label = "numCodeExt", defaultText = "Външният код е число")
	@Column(name = "NUM_CODE_EXT")
	private boolean numCodeExt;

	// Kept out of persistence; getItems replaces a null value with an empty list, so it is filled
	// by callers or through setItems.
	@Transient
	private List<SystemClassif> items;

	public SystemClassifOpis() {
	}

	// Argument order matches the "filterByName" column order ID, TEKST, ABC_SORT, USER_EDITABLE,
	// DNAMIC, LOGICAL, EXTRNAL; fields not passed keep their defaults, for example levelExpand 1
	// and cacheStartup false.
	public SystemClassifOpis(Integer id, String tekst, boolean abcSort, boolean userEditable, boolean dynamic, boolean logical,
			boolean external) {
		super(tekst);
		this.id = id;
		this.abcSort = abcSort;
		this.userEditable = userEditable;
		this.dynamic = dynamic;
		this.logical = logical;
		this.external = external;
	}

	// Reads the row the cursor already points at and does not move it, so the caller must call
	// next first. getInt returns 0 for SQL NULL, so a null ID or LEVEL_EXPAND becomes 0 here.
	public SystemClassifOpis(ResultSet rs) throws SQLException {

		this.id = rs.getInt("ID");
		this.levelExpand = rs.getInt("LEVEL_EXPAND");
		this.cacheStartup = rs.getBoolean("CACHE_STARTUP");
		this.abcSort = rs.getBoolean("ABC_SORT");
		this.dynamic = rs.getBoolean("DYNAMIC");
		this.dynamicMethod = rs.getString("DYNAMIC_METHOD");
		this.external = rs.getBoolean("EXTERNAL");
		this.userEditable = rs.getBoolean("USER_EDITABLE");
		this.logical = rs.getBoolean("LOGICAL");

		// The getObject check is needed because getInt would turn a NULL source into 0, which
		// would read as a real classification id.
		if (rs.getObject("LOGICAL_SOURCE_ID") != null) {
			this.logicalSourceId = rs.getInt("LOGICAL_SOURCE_ID");
		} else {
			this.logicalSourceId = null;
		}

		// The name goes through the inherited setTekst rather than a field of this class.
		this.setTekst(rs.getString("TEKST"));
	}

	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_OPIS;
	}

	public String getDynamicMethod() {
		return dynamicMethod;
	}

	@Override
	public Integer getId() {
		return id;
	}

	// Returns the stored list itself, so elements added by a caller stay on this object, and
	// callers never need a null check.
	public List<SystemClassif> getItems() {

		if (items == null) {
			items = new ArrayList<>();
		}

		return items;
	}

	public Integer getLevelExpand() {
		return levelExpand;
	}

	public Integer getLogicalSourceId() {
		return logicalSourceId;
	}

	public boolean isAbcSort() {
		return abcSort;
	}

	public boolean isCacheStartup() {
		return cacheStartup;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public boolean isExternal() {
		return external;
	}

	public boolean isLogical() {
		return logical;
	}

	/** Външният код е число. */
	public boolean isNumCodeExt() {
		return numCodeExt;
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	// Each row has the form {null, label, column name, value}; the rows from the base class are
	// appended after this class's own rows.
	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

		List<Object[]> result = new ArrayList<>();
		result.add(new Object[] { null, "ИД Класификация", "ID", id });

		// системна класификация 1 - езици
		List<SystemClassif> langs = sd.getSysClassification(SysConstants.CODE_CLASSIF_LANG, date, lang);

		StringBuilder sb = new StringBuilder();

		if (getTranslations() != null && !getTranslations().isEmpty()) {

			// The set keeps only the first translation for each language; for translations in
			// languages 1, 2, 1 the text is built from two entries.
			Set<Integer> temp = new HashSet<>();

			for (Multilang m : getTranslations()) {

				if (temp.add(m.getLang())) {

					sb.append(m.getTekst());

					// With a single configured language the text stands alone; otherwise each text
					// gets its decoded language name in parentheses followed by a </br> break.
					if (langs.size() > 1) {
						sb.append(" (" + sd.decodeItem(SysConstants.CODE_CLASSIF_LANG, m.getLang(), m.getLang(), date) + ")</br>");
					}
				}
			}
		}

		// Null rather than an empty string when there are no translations.
		result.add(new Object[] { null, "Наименование", "TEKST", (sb.length() > 0) ? sb.toString() : null });

		result.add(new Object[] { null, "Ниво на развитие", "LEVEL_EXPAND", levelExpand });
		result.add(new Object[] { null, "Автоматично кеширане", "CACHE_STARTUP", (cacheStartup) ? "да" : "не" });
		result.add(new Object[] { null, "Редактируема от потребител", "USER_EDITABLE", (userEditable) ? "да" : "не" });
		result.add(new Object[] { null, "Динамична", "DNAMIC", (dynamic) ? "да" : "не" });
		result.add(new Object[] { null, "Метод за играждане", "DYNAMIC_METHOD", dynamicMethod });
		result.add(new Object[] { null, "Логическа", "LOGICAL", (logical) ? "да" : "не" });
		// The source is shown by its name in the requested language, not by its numeric id.
		result.add(new Object[] { null, "Класификация източник", "LOGICAL_SOURCE_ID",
				(logicalSourceId != null) ? sd.getNameClassification(logicalSourceId, lang) : null });
		result.add(new Object[] { null, "Външна", "EXTRNAL", (external) ? "да" : "не" });

		result.add(new Object[] { null, "Външният код е число", "NUM_CODE_EXT", numCodeExt });

		result.addAll(super.printObject(sd, lang, date));

		return result;
	}

	public void setAbcSort(boolean abcSort) {
		this.abcSort = abcSort;
	}

	public void setCacheStartup(boolean cacheStartup) {
		this.cacheStartup = cacheStartup;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public void setDynamicMethod(String dynamicMethod) {
		this.dynamicMethod = dynamicMethod;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@XmlElement(name = "items")
	public void setItems(List<SystemClassif> items) {
		this.items = items;
	}

	public void setLevelExpand(Integer levelExpand) {
		this.levelExpand = levelExpand;
	}

	public void setLogical(boolean logical) {
		this.logical = logical;
	}

	public void setLogicalSourceId(Integer logicalSourceId) {
		this.logicalSourceId = logicalSourceId;
	}

	/** Външният код е число. */
	public void setNumCodeExt(boolean numCodeExt) {
		this.numCodeExt = numCodeExt;
	}

	public void setUserEditable(boolean userEditable) {
		this.userEditable = userEditable;
	}

	// The journal entry is keyed by the opis journal code and id, with getIdentInfo from the base
	// class as its description.
	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {

		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());

		return journal;
	}
}
