/*
 * Update source that, when useLegacy is set, flattens a row's repeated department and location
 * entries into separate output rows; otherwise rows go through the base processing. In legacy mode
 * the four flat id and name fields are ignored and the two grouped fields are requested as extras.
 * initialize must run first so the setting is read.
 */
package BriteTix;

import java.util.ArrayList;

public class LocationDepartmentSource extends UpdateSourceBase
{
	public void initialize(Connection a_connection) throws DataException
	{
		super.initialize(a_connection);
		m_useLegacy = StringUtil.toBoolean(settings.getProperty("useLegacy"), false);
	}
	
	protected void addExtraFields(ArrayList<String> a_ignoreFields)
	{
		if(isLegacyMode())
		{
			a_ignoreFields.add("LOCATIONID");
			a_ignoreFields.add("LOCATIONNAME");
			a_ignoreFields.add("DEPARTMENTID");
			a_ignoreFields.add("DEPARTMENTNAME");
		}
	}
	
	protected ArrayList<String> getExtraFields()
	{
		ArrayList<String> results = new ArrayList<String>();
		if(isLegacyMode())
		{
			results.add("LOCATIONS");
			results.add("DEPARTMENTS");
		}
		return results;
	}

	public void processRow(UpdateSink a_sink) throws DataException
	{
		if(isLegacyMode())
			expandLocationsAndDepartments(a_sink);
		else
			super.processRow(a_sink);
	}
	
	protected boolean isLegacyMode()
	{
		return m_useLegacy;
	}
	
	private void expandLocationsAndDepartments(UpdateSink a_row) throws DataException
	{
		int locationCount = 0;
		int departmentCount = 0;
		// Only entries with a non-empty id are counted; the loops below then read entries 0 to
		// count-1 by position.
		String[] paths = a_row.findPaths("locations_location*_locationid");
		for (String path : paths)
			if (!StringUtil.isNullOrEmpty(a_row.getValue(path)))
				locationCount++;
		paths = a_row.findPaths("departments_department*_departmentid");
		for (String path : paths)
			if (!StringUtil.isNullOrEmpty(a_row.getValue(path)))
				departmentCount++;
		// With no entries the original row is written once, unchanged.
		if (departmentCount == 0 && locationCount == 0)
		{
			rowSink.writeRow();
			return;
		}
		// Both present: one row per department-location pair, e.g. 2 departments and 3 locations
		// yield 6 rows, each a full copy of the source with the flat fields set.
		if (departmentCount > 0 && locationCount > 0)
		{
			for (int i = 0; i < departmentCount; i++)
			{
				for (int j = 0; j < locationCount; j++)
				{
					UpdateSink newRow = rowSink.newRow();
					for (String field : a_row.getNames())
						newRow.setValue(field, a_row.getValue(field));
					// The first entry has no index in its path: department 0 reads
					// departments_department_departmentid, department 2 reads
					// departments_department_2_departmentid.
					String departmentPrefix = i == 0 ? "departments_department_" : "departments_department_" + i + "_";
					String locationPrefix = j == 0 ? "locations_location_" : "locations_location_" + j + "_";
					newRow.setValue("departmentid", a_row.getValue(departmentPrefix + "departmentid"));
					newRow.setValue("departmentname", a_row.getValue(departmentPrefix + "departmentname"));
					newRow.setValue("locationid", a_row.getValue(locationPrefix + "locationid"));
					newRow.setValue("locationname", a_row.getValue(locationPrefix + "locationname"));					
					rowSink.writeRow();
				}
			}
		}
		else
		{
			// Only one kind present: one row per entry, with paths built the same way from the
			// singular section name.
			String sectionPrefix = departmentCount > 0 ? "department" : "location";
			int loopCount = departmentCount > 0 ? departmentCount : locationCount;
			for (int i = 0; i < loopCount; i++)
			{
				UpdateSink newRow = rowSink.newRow();
				for (String field : a_row.getNames())
					newRow.setValue(field, a_row.getValue(field));
				String path = sectionPrefix + "s_" + sectionPrefix + "_";
				if (i > 0)
					path += i + "_";
				newRow.setValue(sectionPrefix + "id", a_row.getValue(path + sectionPrefix + "id"));
				newRow.setValue(sectionPrefix + "name", a_row.getValue(path + sectionPrefix + "name"));
				rowSink.writeRow();
			}
		}
	}
	
	private boolean m_useLegacy;
}
