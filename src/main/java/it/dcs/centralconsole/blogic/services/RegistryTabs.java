package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.interfaces.ITab;
import it.dcs.centralconsole.blogic.interfaces.ITabs;

import java.util.HashMap;
import java.util.Map;

/**
 * Object which registers all the tabs displayed at View time, so that they can be enabled or disabled together.
 */
public class RegistryTabs implements ITabs {

	private Map<String, ITab> tabsCollection = new HashMap<String, ITab>(0);

	public RegistryTabs () {
		super();
		tabsCollection.put("main",new Tab());
		tabsCollection.put("script",new Tab());
		tabsCollection.put("backup",new Tab());
		tabsCollection.put("restore",new Tab());
	}
	
	/* (non-Javadoc)
	 * @see it.dcs.centralconsole.blogic.interfaces.ITabs#enableAllTabs()
	 */
	@Override
	public void enableAllTabs(){
		for (ITab t : tabsCollection.values()) {
			t.setDisabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see it.dcs.centralconsole.blogic.interfaces.ITabs#disableAllTabs()
	 */
	@Override
	public void disableAllTabs(){
		for (ITab t : tabsCollection.values()) {
			t.setDisabled(true);
		}
	}

	/* (non-Javadoc)
	 * @see it.dcs.centralconsole.blogic.interfaces.ITabs#getTab(java.lang.String)
	 */
	@Override
	public ITab getTab(String name) {
		return tabsCollection.get(name);
	}

	

}
