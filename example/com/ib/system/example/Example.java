package com.ib.system.example;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemClassifDAO;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.utils.Multilang;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Пример: библиотеката върху H2 база от доставената схема (db/schema.sql). Записва класификация с
 * две значения и преводите им през DAO-тата и ги чете обратно през кеша {@link BaseSystemData}.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// 1) база H2 в паметта от схемата на библиотеката; JPA (persistence-unit "hibernate") се насочва към нея
		String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
		}
		System.setProperty("javax.persistence.jdbc.driver", "org.h2.Driver");
		System.setProperty("javax.persistence.jdbc.url", url);
		System.setProperty("hibernate.connection.username", "sa"); // Hibernate чете потребителя от системните свойства под това име
		System.setProperty("hibernate.connection.password", "");
		System.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		System.setProperty("db.vendor.name", "H2");

		try {
			// 2) класификация с две значения и преводите им (BG, EN), записани през DAO-тата
			ActiveUser user = ActiveUser.of(1);
			SystemClassifOpis opis = translated(new SystemClassifOpis(), "Цветове", "Colours");
			SystemClassif red = translated(new SystemClassif(0, 1, 0, 0, null, 1, "R", null), "Червен", "Red");
			SystemClassif green = translated(new SystemClassif(0, 2, 1, 0, null, 1, "G", null), "Зелен", "Green");
			JPA.getUtil().runInTransaction(() -> {
				new SystemClassifOpisDAO(user).save(opis);
				SystemClassifDAO dao = new SystemClassifDAO(user);
				for (SystemClassif item : new SystemClassif[] { red, green }) {
					item.setCodeClassif(opis.getId());
					dao.save(item);
				}
			});

			// 3) обратно през кеша на системните данни
			BaseSystemData sd = new BaseSystemData();
			int code = opis.getId();
			for (int lang : new int[] { SysConstants.CODE_LANG_BG, SysConstants.CODE_LANG_EN }) {
				System.out.println("Класификация " + code + " (lang=" + lang + "): " + sd.getNameClassification(code, lang));
				for (SystemClassif item : sd.getSysClassification(code, null, lang)) {
					System.out.println("  " + item.getCode() + " " + item.getCodeExt() + " " + item.getTekst());
				}
			}
			System.out.println("decodeItem(" + code + ", 2, EN) = " + sd.decodeItem(code, 2, SysConstants.CODE_LANG_EN, null));
		} finally {
			JPA.shutdown();
		}
	}

	private static <T extends com.ib.system.db.MultilangEntity> T translated(T entity, String bg, String en) {
		entity.getTranslations().add(new Multilang(null, SysConstants.CODE_LANG_BG, bg, null));
		entity.getTranslations().add(new Multilang(null, SysConstants.CODE_LANG_EN, en, null));
		return entity;
	}
}
