/*
 * Configures and reads supplementary call services. Seven services each pair a configure method
 * taking an int activate value with an int getter, and fetchDoc returns a boolean. CDIV rules are
 * added by type and number rule, removed by type, by number rule or as unknowns, and read all at
 * once or by type.
 */
package oblafen.mmtel;

public interface MMtelSupplementaryServices {

	public abstract void configureOIR(int activate);
		
	public abstract void configureOIP(int activate);
	
	public abstract void configureTIR(int activate);

	public abstract void configureTIP(int activate);
	
	public abstract void configureBAIC(int activate);
	
	public abstract void configureBOIC(int activate);
		
	public abstract void configureBAOC(int activate);

	public abstract int getOIR();

	public abstract int getTIR();
	
	public abstract int getOIP();

	public abstract int getTIP();
	
	public abstract int getBAIC();
	
	public abstract int getBOIC();
	
	public abstract int getBAOC();
	
	public abstract boolean fetchDoc();
	
	public abstract void addCDIVRule(int type, String numberRule);
	
	public abstract void removeCDIVRule(int type);
	
	public abstract void removeCDIVRule(String numberRule);
	
	public abstract void removeCDIVUnknowns();
	
	public abstract TasCDIVRule[] getCDIVRules();
		
	public abstract TasCDIVRule getCDIVRuleByType(int type);
}
