package com.ib.system.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Анотация, описваща полетата за журнала на промените
 */
@Target({ ElementType.FIELD })
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface JournalAttr {

    /**
     * Описание на полето в журнала
     */
    String label() default "none";
    /**
     * Текст който да се изведе ако стойността е NULL
     */
    String defaultText() default "none";
    
    /**
     * Код на класификация, от която да се извлече стойността на колоната
     */
    String classifID() default "none";
    
    /**
     * По кое поле от класификацията да се търси стойността на колоната
     */
    String classifField() default "none";
    
    /**
     * Дали полето е ID
     */
    String isId() default "false";
    
    /**
     * Код на обекта, ако полето е код на обект
     */
    int codeObject() default 0;
    
    /**
     * Маска за дата
     */
    String dateMask() default "dd.MM.yyyy";
}
