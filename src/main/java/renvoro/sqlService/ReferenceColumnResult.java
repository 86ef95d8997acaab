/*
 * Copies one row of a JDBC foreign-key metadata result, such as the one getImportedKeys returns,
 * into fields, reading columns by position in the standard order from PKTABLE_CAT to
 * DEFERRABILITY. convReferenceColumnResult walks the whole ResultSet and builds one object per
 * row. Getters give catalogs, schemas and key names as "" instead of null, and turn the numeric
 * rule and deferrability codes into names.
 */
package renvoro.sqlService;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReferenceColumnResult {
	private String pktableCat;
	private String pktableSchem;
	private String pktableName;
	private String pkcolumnName;
	private String fktableCat;
	private String fktableSchem;
	private String fktableName;
	private String fkcolumnName;
	private Short keySeq;
	private Short updateRule;
	private Short deleteRule;
	private String fkName;
	private String pkName;
	private Short deferrability;

	/**
	 * Consumes the cursor to its end, so the ResultSet cannot be read again afterwards; an empty
	 * result gives an empty list.
	 */
	public static List<ReferenceColumnResult> convReferenceColumnResult(ResultSet rs) throws SQLException{
		List<ReferenceColumnResult> l = new ArrayList<ReferenceColumnResult>();
		while (rs.next()) l.add(new ReferenceColumnResult(rs));
		return l;
	}

	/**
	 * Each read first checks i against the column count, so a result with fewer than the standard
	 * fourteen columns fills fields only up to that count. With eight columns, for example,
	 * reading stops at fkcolumnName, and keySeq through deferrability stay null.
	 */
	public ReferenceColumnResult(ResultSet rs) throws SQLException{
		int i=0;
		int cnt = rs.getMetaData().getColumnCount();
		if (i<cnt) pktableCat = rs.getString(++i);
		if (i<cnt) pktableSchem = rs.getString(++i);
		if (i<cnt) pktableName = rs.getString(++i);
		if (i<cnt) pkcolumnName = rs.getString(++i);
		if (i<cnt) fktableCat = rs.getString(++i);
		if (i<cnt) fktableSchem = rs.getString(++i);
		if (i<cnt) fktableName = rs.getString(++i);
		if (i<cnt) fkcolumnName = rs.getString(++i);
		// getShort returns 0 for SQL NULL, so a present but null column becomes 0 here, not null;
		// only a column that is absent leaves the field null.
		if (i<cnt) keySeq = rs.getShort(++i);
		if (i<cnt) updateRule = rs.getShort(++i);
		if (i<cnt) deleteRule = rs.getShort(++i);
		if (i<cnt) fkName = rs.getString(++i);
		if (i<cnt) pkName = rs.getString(++i);
		if (i<cnt) deferrability = rs.getShort(++i);
	}

	public String getPktableCat() {
		return pktableCat==null?"":pktableCat;
	}
	public String getPktableSchem() {
		return pktableSchem==null?"":pktableSchem;
	}
	/**
	 * Unlike catalog and schema, table and column names are returned as read, null included.
	 */
	public String getPktableName() {
		return pktableName;
	}
	public String getPkcolumnName() {
		return pkcolumnName;
	}
	public String getFktableCat() {
		return fktableCat==null?"":fktableCat;
	}
	public String getFktableSchem() {
		return fktableSchem==null?"":fktableSchem;
	}
	public String getFktableName() {
		return fktableName;
	}
	public String getFkcolumnName() {
		return fkcolumnName;
	}
	public Short getKeySeq() {
		return keySeq;
	}
	public Short getUpdateRule() {
		return updateRule;
	}
	public String getUpdateRuleName() {
		// Codes outside the five importedKey rules, and a missing column, give "".
		if(updateRule == null) return "";
		switch(updateRule){
		case DatabaseMetaData.importedKeyCascade :
			return "Cascade";
		case DatabaseMetaData.importedKeyRestrict :
			return "Restrict";
		case DatabaseMetaData.importedKeySetNull :
			return "SetNull";
		case DatabaseMetaData.importedKeyNoAction :
			return "NoAction";
		case DatabaseMetaData.importedKeySetDefault :
			return "SetDefault";
		default : return "";
		}
	}
	public Short getDeleteRule() {
		return deleteRule;
	}
	/**
	 * Uses the same mapping as getUpdateRuleName; a null field or an unknown code gives "".
	 */
	public String getDeleteRuleName() {
		if(deleteRule == null) return "";
		switch(deleteRule){
			case DatabaseMetaData.importedKeyCascade :
				return "Cascade";
			case DatabaseMetaData.importedKeyRestrict :
				return "Restrict";
			case DatabaseMetaData.importedKeySetNull :
				return "SetNull";
			case DatabaseMetaData.importedKeyNoAction :
				return "NoAction";
			case DatabaseMetaData.importedKeySetDefault :
				return "SetDefault";
		default : return "";
		}
	}
	public String getFkName() {
		return fkName==null?"":fkName;
	}
	public String getPkName() {
		return pkName==null?"":pkName;
	}
	public Short getDeferrability() {
		return deferrability;
	}
	public String getDeferrabilityName() {
		// Codes outside the three deferrability values, and a missing column, give "".
		if(deferrability == null) return "";
		switch(deferrability){
			case DatabaseMetaData.importedKeyInitiallyDeferred:
				return "InitiallyDeferred";
			case DatabaseMetaData.importedKeyInitiallyImmediate:
				return "InitiallyImmediate";
			case DatabaseMetaData.importedKeyNotDeferrable:
				return "NotDeferrable";

		default : return "";
		}
	}
	/**
	 * Shows only the two table names and two column names, not the rules or key names.
	 */
	@Override
	public String toString() {
		return "pktableName:"+this.pktableName+" pkcolumnName:"+pkcolumnName+" fktableName:"+fktableName+" fkcolumnName:"+fkcolumnName;
	}
}
