/*
 * Lists JDBC type codes from java.sql.Types, each with a display name and a coarse category, plus
 * two extra entries, JDBC and UNUSE, that carry their own codes. Lookups go both ways: searchName
 * matches on the display name that toString returns, and searchTypes matches on the int code. Each
 * lookup scans values() in declaration order and returns the first match or a fixed fallback.
 */
package renvoro.sqlService;

import java.sql.Types;

public enum ConstSqlTypes {
	/**
	 * JDBC's code is one below UNUSE's Integer.MAX_VALUE, so the two stay distinct from each other
	 * in searchTypes.
	 */
	JDBC("JDBCの取得値に従う", 0x7ffffffe, ConstSqlTypes.Categoly.SPECIAL),
	UNUSE("未指定" , Integer.MAX_VALUE , ConstSqlTypes.Categoly.SPECIAL),
	ARRAY( "Types.ARRAY", Types.ARRAY, ConstSqlTypes.Categoly.SPECIAL),
	BIGINT("Types.BIGINT", Types.BIGINT, ConstSqlTypes.Categoly.NUM),
	BINARY("Types.BINARY", Types.BINARY, ConstSqlTypes.Categoly.BIN),
	BIT("Types.BIT", Types.BIT, ConstSqlTypes.Categoly.BIT),
	BLOB("Types.BLOB", Types.BLOB, ConstSqlTypes.Categoly.BIN),
	BOOLEAN("Types.BOOLEAN", Types.BOOLEAN, ConstSqlTypes.Categoly.BIT),
	CHAR("Types.CHAR", Types.CHAR, ConstSqlTypes.Categoly.CHAR),
	CLOB("Types.CLOB", Types.CLOB, ConstSqlTypes.Categoly.CHAR),
	DATALINK("Types.DATALINK", Types.DATALINK, ConstSqlTypes.Categoly.SPECIAL),
	DATE("Types.DATE", Types.DATE, ConstSqlTypes.Categoly.DAYTIME),
	DECIMAL("Types.DECIMAL", Types.DECIMAL, ConstSqlTypes.Categoly.NUM),
	DISTINCT("Types.DISTINCT", Types.DISTINCT, ConstSqlTypes.Categoly.SPECIAL),
	DOUBLE("Types.DOUBLE", Types.DOUBLE, ConstSqlTypes.Categoly.NUM),
	FLOAT("Types.FLOAT", Types.FLOAT, ConstSqlTypes.Categoly.NUM),
	INTEGER("Types.INTEGER", Types.INTEGER, ConstSqlTypes.Categoly.NUM),
	JAVA_OBJECT("Types.JAVA_OBJECT", Types.JAVA_OBJECT, ConstSqlTypes.Categoly.SPECIAL),
	LONGVARBINARY("Types.LONGVARBINARY", Types.LONGVARBINARY, ConstSqlTypes.Categoly.BIN),
	LONGVARCHAR("Types.LONGVARCHAR", Types.LONGVARCHAR, ConstSqlTypes.Categoly.CHAR),
	NULL("Types.NULL", Types.NULL, ConstSqlTypes.Categoly.SPECIAL),
	NUMERIC("Types.NUMERIC", Types.NUMERIC, ConstSqlTypes.Categoly.NUM),
	OTHER("Types.OTHER", Types.OTHER, ConstSqlTypes.Categoly.SPECIAL),
	REAL("Types.REAL", Types.REAL, ConstSqlTypes.Categoly.NUM),
	REF("Types.REF", Types.REF, ConstSqlTypes.Categoly.SPECIAL),
	SMALLINT("Types.SMALLINT", Types.SMALLINT, ConstSqlTypes.Categoly.NUM),
	STRUCT("Types.STRUCT", Types.STRUCT, ConstSqlTypes.Categoly.SPECIAL),
	TIME("Types.TIME", Types.TIME, ConstSqlTypes.Categoly.DAYTIME),
	TIMESTAMP("Types.TIMESTAMP", Types.TIMESTAMP, ConstSqlTypes.Categoly.DAYTIME),
	TINYINT("Types.TINYINT", Types.TINYINT, ConstSqlTypes.Categoly.NUM),
	VARBINARY("Types.VARBINARY", Types.VARBINARY, ConstSqlTypes.Categoly.BIN),
	VARCHAR("Types.VARCHAR", Types.VARCHAR, ConstSqlTypes.Categoly.CHAR);
	/**
	 * Groups the types for callers: character, bit/boolean, binary, numeric, date/time, and
	 * SPECIAL for everything else, including the two extra entries.
	 */
	public enum Categoly{CHAR, BIT, BIN, NUM, DAYTIME, SPECIAL};	

	final private String name;
	private int value;
	final private Categoly categoly;

	@Override
	public String toString() {
		return this.name;
	}

	ConstSqlTypes(String name, int value, Categoly categoly) {
		this.name = name;
		this.value = value;
		this.categoly = categoly;
	}
	public int getValue() {
		return this.value;
	}
	public Categoly getCategoly() {
		return this.categoly;
	}

	/**
	 * Compares against toString, the display name and not the constant name, so "Types.CLOB" gives
	 * CLOB while "CLOB" or any unknown text, including null, gives UNUSE.
	 */
	static public ConstSqlTypes searchName(String str) {
		for (ConstSqlTypes type : values()) {
			if (type.toString().equals(str)) {
				return type;
			}
		}
		return UNUSE;
	}

	/**
	 * Returns the first constant in declaration order whose code matches; for example
	 * Types.VARCHAR gives VARCHAR, and a code not listed falls back to OTHER.
	 */
	static public ConstSqlTypes searchTypes(int value) {
		for (ConstSqlTypes type : values()) {
			if (type.getValue()==value) {
				return type;
			}
		}
		return OTHER;
	}

	/**
	 * A fixed label for this set of types, independent of the Java class name.
	 */
	static public String getEnumName() {
		return "SqlTypes";
	}
	
}
