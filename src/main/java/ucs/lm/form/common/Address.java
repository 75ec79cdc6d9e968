/*
 * Composite form for choosing a country, then either a city of that country or a typed city name,
 * plus a street, laid out in a three-column grid. Both combos store each Location as keyed widget
 * data under its displayed name, so getCountry and getCity map the visible text back to the
 * object. Choosing a country reloads the city list through setCityList. Choosing the Other entry
 * enables the free-text city field. buildParams turns the current choice into a comma-led request
 * fragment.
 */
package ucs.lm.form.common;

import data.common.Location;
import data.common.LocationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

import ucs.lm.data.HolderLocation;
import ucs.lm.form.Main;
import ucs.lm.message.Messages;

public class Address extends Composite implements LocationListener, LocationInfo {
	private Label countryLabel = null;
	private Combo country = null;
	private Label cityLabel = null;
	private Combo city = null;
	private Text otherCity = null;
	private Label streetLabel = null;
	private Text street = null;
	/**
	 * Country whose children now fill the city combo; compared by identity so the same country is
	 * not reloaded, and set to null by updateLocations to force a reload.
	 */
	private Location selcountry = null;
	private Label filler = null;
	/**
	 * Localized first entry of the city list; it carries no keyed data, so getCity returns null
	 * while it is selected.
	 */
	private static final String OTHER = Messages.getString("Address.other"); //$NON-NLS-1$

	public Address(Composite parent, int style) {
		super(parent, style);
		Main.addDictionaryListener(this);
		initialize();
	}

	/**
	 * Puts the Other entry first, then each child's name, storing each Location under its name; a
	 * null country leaves only Other. Two children with the same name share one key, so the later
	 * one wins.
	 */
	private void setCityList(Location country) {
		if(selcountry == country)
			return;
		selcountry = country;
		String[] empty = { OTHER };
		city.setItems(empty);		
		if(country == null)
			return;
		List<Location> child = new ArrayList<Location>(country.getChildren());
		for(Location l : child){
			city.add(l.getName());
			city.setData(l.getName(), l);
		}
	}

	private void initialize() {
		GridData otherCityData = new GridData();
		otherCityData.horizontalAlignment = GridData.FILL;
		otherCityData.grabExcessHorizontalSpace = true;
		otherCityData.verticalAlignment = GridData.CENTER;
		GridData streetData = new GridData();
		streetData.horizontalAlignment = GridData.FILL;
		streetData.horizontalSpan = 2;
		streetData.grabExcessHorizontalSpace = false;
		streetData.grabExcessVerticalSpace = false;
		streetData.verticalAlignment = GridData.CENTER;
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		countryLabel = new Label(this, SWT.NONE);
		countryLabel.setText(Messages.getString("Address.country")); //$NON-NLS-1$
		this.setLayout(layout);
		createCountryCombo();
		this.setSize(new Point(331, 86));
		// Empty third cell of the country row, so the city label starts row two; the street field
		// spans two cells on row three.
		filler = new Label(this, SWT.NONE);
		cityLabel = new Label(this, SWT.NONE);
		cityLabel.setText(Messages.getString("Address.city")); //$NON-NLS-1$
		createCityCombo();
		otherCity = new Text(this, SWT.BORDER);
		otherCity.setEnabled(false);
		otherCity.setTextLimit(48);
		otherCity.setLayoutData(otherCityData);
		streetLabel = new Label(this, SWT.NONE);
		streetLabel.setText(Messages.getString("Address.street")); //$NON-NLS-1$
		street = new Text(this, SWT.BORDER);
		street.setTextLimit(64);
		street.setLayoutData(streetData);
	}

	private void createCountryCombo() {
		GridData countryData = new GridData();
		countryData.heightHint = -1;
		countryData.grabExcessHorizontalSpace = true;
		countryData.horizontalAlignment = GridData.FILL;
		countryData.verticalAlignment = GridData.CENTER;
		countryData.grabExcessVerticalSpace = false;
		countryData.widthHint = 120;
		country = new Combo(this, SWT.READ_ONLY);
		country.setLayoutData(countryData);
		country.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Maps the chosen name back to its Location, reloads the cities and clears any
				// typed city, since it belonged to the previous country.
				Location l = (Location) country.getData(country.getText());
				setCityList(l);
				otherCity.setEnabled(false);
				otherCity.setText(""); //$NON-NLS-1$
			}

			public void widgetDefaultSelected(
					SelectionEvent e) {
			}
		});
	}

	private void createCityCombo() {
		GridData cityWidth = new GridData();
		cityWidth.widthHint = 120;
		GridData cityData = new GridData();
		cityData.widthHint = 120;
		cityData.verticalAlignment = GridData.CENTER;
		cityData.horizontalAlignment = GridData.FILL;
		city = new Combo(this, SWT.READ_ONLY);
		city.setLayoutData(cityData);
		city.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String selected = city.getText();
				// Other enables the typed city; a real city disables and empties it.
				if (selected.equals(OTHER)) {
					otherCity.setEnabled(true);
				} else {
					otherCity.setEnabled(false);
					otherCity.setText(""); //$NON-NLS-1$
				}
			}

			public void widgetDefaultSelected(
					SelectionEvent e) {
			}
		});
	}

	/**
	 * Replaces the countries. If the current text names a country, it stays selected and its
	 * cities are loaded again, keeping the selected city.
	 */
	public void updateLocations(Collection<Location> locations) {
		// Text is saved first because removeAll clears it. When a country of the same name is in
		// the new collection, it is reselected, its cities are reloaded and the old city text is
		// set again. If the name is absent, no country ends up selected.
		String text = country.getText();
		String cityText = city.getText();
		country.removeAll();
		selcountry = null;
		for(Location l : locations){
			country.add(l.getName());
			country.setData(l.getName(), l);
			if( l.getName().equals(text)){
				country.setText(text);
				setCityList(l);
				city.setText(cityText);
			}
		}
	}

	/**
	 * Null when Other or nothing is selected.
	 */
	public Location getCity() {
		return (Location)city.getData(city.getText());
	}

	public Location getCountry() {
		return (Location)country.getData(country.getText());
	}

	public String getStreet() {
		return street.getText();
	}

	/**
	 * A null argument only clears the selection and leaves otherCity unchanged.
	 */
	public void setCity(Location city) {
		if(city == null)
			this.city.deselectAll();
		else{
			this.city.setText(city.getName());
			this.city.setEnabled(true);
			otherCity.setText(""); //$NON-NLS-1$
			otherCity.setEnabled(false);
		}
	}

	public void setCountry(Location country) {
		if(country == null)
			this.country.deselectAll();
		else
			this.country.setText(country.getName());
		// Also runs for null, which reduces the city list to Other unless no country was loaded
		// before.
		setCityList(country);
	}

	public void setStreet(String street) {
		this.street.setText(street);
	}

	public String getOtherCity() {
		return otherCity.getText();
	}

	/**
	 * Needs a selected country, because getCountry() is dereferenced. Each part starts with a
	 * comma so the fragment can be appended to other params. A real city is sent as city with its
	 * id; otherwise the typed text is sent as cityName.
	 */
	public String buildParams() {
		String s;
		s = new StringBuilder(",country:'").append(getCountry().getId()).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		if(getCity() == null)
			s = new StringBuilder(s).append(",cityName:'").append(LM.encodeSpecialChars(getOtherCity())).append("'").toString(); //$NON-NLS-1$
		else
			s = new StringBuilder(s).append(",city:'").append(getCity().getId()).append("'").toString();	//$NON-NLS-1$ //$NON-NLS-2$
		s = new StringBuilder(s).append(",street:'").append(LM.encodeSpecialChars(getStreet())).append("'").toString(); //$NON-NLS-1$
		return s;
	}
	
	public void clear(){
		// Resets to the default locale's country, looked up by its English display name; whatever
		// the lookup returns goes to setCountry, and null there deselects.
		Locale l = Locale.getDefault();
		String name = l.getDisplayCountry(Locale.ENGLISH);
		HolderLocation hl = HolderLocation.get(name);
		setCountry(hl);
		city.deselectAll();
		otherCity.setText(""); //$NON-NLS-1$
		otherCity.setEnabled(false);
		setStreet(""); //$NON-NLS-1$
	}
	
	/**
	 * Registers on the four input controls rather than on the composite, so keys typed into any
	 * field reach the listener.
	 */
	public void addKeyListener(KeyListener listener){
		country.addKeyListener(listener);
		city.addKeyListener(listener);
		otherCity.addKeyListener(listener);
		street.addKeyListener(listener);
	}
	
	/**
	 * Labels and the filler share the menu, so it also appears outside the inputs.
	 */
	public void setMenu(Menu menu){
		countryLabel.setMenu(menu);
		cityLabel.setMenu(menu);
		streetLabel.setMenu(menu);
		filler.setMenu(menu);
		super.setMenu(menu);
	}
}
