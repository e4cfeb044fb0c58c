/*
 * Plain holder for one license entry, filled by LicensesFragment and shown by LicensesAdapter.
 */
package app.licenses;

public class License {
	
	public String url;
	public String name;
	public String file;
	public String text;
	public String copyright = "";

}
