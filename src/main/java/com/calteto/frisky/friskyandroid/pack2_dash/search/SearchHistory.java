/*
 * ORMLite entity for the searchhistory table: a generated integer id and a unique, nullable
 * search_string column.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.search;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "searchhistory")
public class SearchHistory {

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(uniqueIndex = false, unique = true, canBeNull = true, columnName = "search_string")
    public String searchString;

}
