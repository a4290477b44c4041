/*
 * Looks up the line-entry object name for a header table name, ignoring case, using two fixed maps
 * filled once at class load. Callers can have an extra map checked first, and its entries take
 * precedence over the base map. A name found in neither map gives an empty string.
 */
package BriteTix;

import java.util.HashMap;

public class EntryNameMapping {
	
	/**
	 * Base mapping from lowercase header table names to entry object names, consulted whether or
	 * not extra mappings are requested.
	 */
	private static HashMap entryNames = new HashMap();
	/**
	 * Consulted only when extraMappings is set; where a key also appears in entryNames, this value
	 * wins, so arinvoice gives ARINVOICE instead of ARINVOICEITEM.
	 */
	private static HashMap extraEntryNames = new HashMap();
	
	static {
		entryNames.put("allocation", "ALLOCATIONENTRY");
		entryNames.put("apadjustment", "APADJUSTMENTITEM");
		entryNames.put("apbill", "APBILLITEM");
		entryNames.put("appymt", "APPYMTDETAIL");
		entryNames.put("apretainagerelease", "APRETAINAGERELEASEENTRY");
		entryNames.put("aradvance", "ARADVANCEITEM");
		entryNames.put("arinvoice", "ARINVOICEITEM");
		entryNames.put("arretainagerelease", "ARRETAINAGERELEASEENTRY");
		entryNames.put("arpymt", "ARPYMTENTRY");
		entryNames.put("changerequest", "CHANGEREQUESTENTRY");
		entryNames.put("contractmeaitempricelist", "CONTRACTMEAITEMPRICELISTENTRY");
		entryNames.put("contractrevenueschedule", "CONTRACTREVENUESCHEDULEENTRY");
		entryNames.put("exchangerate", "EXCHANGERATEENTRY");
		entryNames.put("gcownershipentity", "GCOWNERSHIPCHILDENTITY");
		entryNames.put("gcownershipstructure", "GCOWNERSHIPSTRUCTUREDETAIL");
		entryNames.put("gcownershipstructuredetail", "GCOWNERSHIPENTITY");
		entryNames.put("glacctallocationgrp", "GLACCTALLOCATIONGRPMEMBER");
		entryNames.put("glbatch", "GLENTRY");
		entryNames.put("glbudgetheader", "GLBUDGETITEM");
		entryNames.put("iccyclecount", "ICCYCLECOUNTENTRY");
		entryNames.put("ictransfer", "ICTRANSFERITEM");	
		entryNames.put("item", "ITEMWAREHOUSEINFO");
		entryNames.put("pjestimate", "PJESTIMATEENTRY");
		entryNames.put("podocument", "PODOCUMENTENTRY");
		entryNames.put("projectcontract", "PROJECTCONTRACTLINE");
		entryNames.put("projectcontractline", "PROJECTCONTRACTLINEENTRY");
		entryNames.put("revrecschedule", "REVRECSCHEDULEENTRY");
		entryNames.put("sodocument", "SODOCUMENTENTRY");
		entryNames.put("timesheet", "TIMESHEETENTRY");
		entryNames.put("uom", "UOMDETAIL");
		entryNames.put("vendor", "VENDORBANKFILEDETAIL");
		
		extraEntryNames.put("aprecurbill", "APRECURBILLENTRY");
		extraEntryNames.put("aradjustment", "ARADJUSTMENTITEM");
		extraEntryNames.put("arinvoice", "ARINVOICE");
		extraEntryNames.put("arrecurinvoice", "ARRECURINVOICEENTRY");
		extraEntryNames.put("arpymt", "ARPYMTDETAIL");
		extraEntryNames.put("bankfee", "BANKFEEENTRY");
		extraEntryNames.put("cctransaction", "CCTRANSACTIONENTRY");
		extraEntryNames.put("chargepayoff", "CHARGEPAYOFFENTRY");
		extraEntryNames.put("contractbillingschedule", "CONTRACTBILLINGSCHEDULEENTRY");
		extraEntryNames.put("creditcardfee", "CREDITCARDFEEENTRY");
		extraEntryNames.put("deposit", "DEPOSITENTRY");
		extraEntryNames.put("expenseadjustments", "EXPENSEADJUSTMENTSITEM");
		extraEntryNames.put("fundstransfer", "FUNDSTRANSFERENTRY");
		extraEntryNames.put("geninvoicepreview", "GENINVOICEPREVIEWLINE");
		extraEntryNames.put("invdocument", "INVDOCUMENTENTRY");
		extraEntryNames.put("otherreceipts", "OTHERRECEIPTSENTRY");
	}

	public static String getEntryName(String tableName, boolean extraMappings) {
		// Keys in both maps are lowercase, so the lowered name matches any casing, e.g. "ArPymt"
		// finds "arpymt".
		String normalizedTableName = StringUtil.toLowerCase(tableName);
		
		if (extraMappings) {
			// With extraMappings true, "arpymt" returns ARPYMTDETAIL here; a key absent from this
			// map, such as "glbatch", falls through to the base map and gives GLENTRY.
			String entryName = (String)extraEntryNames.get(normalizedTableName);
			if (entryName != null)
				return entryName;
		}

		String entryName = (String)entryNames.get(normalizedTableName);
		if (entryName != null)
			return entryName;

		// An unknown table yields an empty string rather than null.
		return "";
	}

}
