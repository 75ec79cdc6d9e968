/*
 * Runs the license manager's SWT desktop client: main builds a window that first shows a login
 * page, and doLogin posts the credentials and keeps the session cookie and role from the reply. A
 * successful login unlocks the client, which builds every page, loads four server dictionaries and
 * hands sorted lists to the registered dictionary listeners. Pages are swapped through a
 * StackLayout, and pageStack keeps the history that goBack unwinds. Each page action becomes a
 * post to the server with the stored cookie, and failures are shown in dialogs. The inner
 * NewRequestModel drives the three-step wizard that builds a license request.
 */
package ucs.lm.form;

import data.common.CorporationHolder;
import data.common.Location;
import data.common.NamedComparator;
import data.common.ObjectHolder;
import data.license.LicenseSoftware;
import data.license.RequestReason;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ucs.guardant.KeyInfo;
import ucs.guardant.swt.GuardantList;
import ucs.lm.data.Dealer;
import ucs.lm.data.HolderLocation;
import ucs.lm.data.Parser;
import ucs.lm.data.Reason;
import ucs.lm.data.Software;
import ucs.lm.form.common.Configuration;
import ucs.lm.form.common.Corporation;
import ucs.lm.form.common.CorporationChangeListener;
import ucs.lm.form.common.DealerListener;
import ucs.lm.form.common.DealerTree;
import ucs.lm.form.common.ExpiredLicenses;
import ucs.lm.form.common.GuardantModel;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.LicenseParser;
import ucs.lm.form.common.LocationListener;
import ucs.lm.form.common.ObjectForm;
import ucs.lm.form.common.ObjectChangeListener;
import ucs.lm.form.common.ParseModel;
import ucs.lm.form.common.Request;
import ucs.lm.form.common.RequestListener;
import ucs.lm.form.common.SOSCodeList;
import ucs.lm.form.common.SearchRequestListener;
import ucs.lm.form.edit.Edit;
import ucs.lm.form.edit.EditModel;
import ucs.lm.form.edit.StackData;
import ucs.lm.form.edit.StackValue;
import ucs.lm.form.search.Search;
import ucs.lm.form.search.SearchModel;
import ucs.lm.form.search.SearchPageModel;
import ucs.lm.form.search.SearchResult;
import ucs.lm.form.toolbox.ToolBox;
import ucs.lm.form.toolbox.ToolBoxModel;
import ucs.lm.message.Messages;
import ucs.net.XHR;
import ucs.swt.common.Wizard;
import ucs.swt.common.WizardModel;
import ucs.swt.core.ClipboardHelper;
import ucs.swt.core.Message;

/**
 * A single instance is passed to the login page, the tool box, the search, edit and list pages as
 * their model, so their callbacks come back to the methods below.
 */
public class Main implements LoginListener, SearchPageModel, SearchModel, EditModel, GuardantModel, ParseModel {

    /**
     * Caught exceptions are logged only when debug output is enabled, except the fatal error in
     * main.
     */
    private static Logger        logger                      = Logger.getLogger(Main.class);

    private Shell                sShell                      = null;

    private Composite            login                       = null;

    /**
     * Holds "JSESSIONID=<value>" after a successful login and is sent with every later request,
     * including the static dictionary reads. It stays null until then.
     */
    private static String        cookies                     = null;

    /**
     * True only when the access cookie reads exactly "manager". It is read when the pages and the
     * request wizard are built, which happens after login.
     */
    private boolean              isManager                   = false;

    /**
     * Parsed from the dealer cookie at login and left at 0 when that cookie is absent.
     */
    private int                  dealer                      = 0;

    private ToolBox              toolBox                     = null;

    private Wizard<Composite>    requestWizard               = null;

    private NewRequestModel      newRequestModel             = null;

    private Search               search                      = null;

    private Edit                 edit                        = null;

    private DealerTree           dealerTree                  = null;

    private GuardantList         guardantList                = null;

    private LicenseParser        licenseParser               = null;

    private ExpiredLicenses      expiredLicenses             = null;

    private SOSCodeList          sosCodeList                 = null;

    private StackLayout          layout                      = null;

    /**
     * Navigation history. createPages pushes the tool box as its base, each show or go method
     * pushes the page it opens, and goBack never pops below one entry.
     */
    private Stack<Composite>     pageStack                   = null;

    private SearchResult         searchResult                = null;

    /**
     * Static and created lazily by addDictionaryListener. unlock and refreshLocationDictionary
     * walk it and dispatch on the interface each listener implements.
     */
    private static List<Object>  listeners                   = null;

    /**
     * Starts true, so the window can close without a question before login. unlock clears it and
     * lock sets it again.
     */
    private boolean              locked                      = true;

    /**
     * Indexed by the type or mode number that selectObject and remove receive, and sent as the
     * mode query parameter. For example, index 1 gives "corporation". Indexes 2 and 4 both give
     * "licenseRequest".
     */
    final String                 mode[]                      = { "restaurant",
                                                                 "corporation", "licenseRequest", "dealer",
                                                                 "licenseRequest" };

    private Manifest             manifest;

    /**
     * Static copy of the notifyMail cookie with its double quotes removed, read through
     * getNotifyMail.
     */
    private static String        notifyMail                  = null;

    /**
     * This method initializes sShell
     */
    private void createSShell() {
        // Loaded before updateTitle so the first title can carry the jar's version.
        manifest = loadManifest();
        layout = new StackLayout();
        sShell = new Shell();
        updateTitle(null);
        // The login page becomes the top control before setLayout, so the first layout shows it.
        createComposite();
        sShell.setLayout(layout);
        sShell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                // While locked the close goes ahead at once. After login it goes ahead only if the
                // user confirms.
                e.doit = locked || Message.question(sShell, Messages.getString("Main.ExitQuery"));
            }
        });
        Display display = Display.getCurrent();
        Rectangle bounds = display.getBounds();
        // Centres a 640 by 700 window. For example, on a 1920 by 1080 screen at 0,0 this gives x =
        // (1920 - 640) / 2 = 640 and y = (1080 - 700) / 2 = 190.
        int x = bounds.x + (bounds.width - 640) / 2;
        int y = bounds.y + (bounds.height - 700) / 2;
        sShell.setBounds(x, y, 640, 700);
    }

    /**
     * This method initializes the login composite
     */
    private void createComposite() {
        // Login receives this as its LoginListener, so submitting the form ends in doLogin.
        login = new Login(sShell, SWT.NONE, this);
        layout.topControl = login;
    }

    private void updateTitle(Object page) {
        // A page that implements Titled adds its title in parentheses. Otherwise the manifest's
        // Implementation-Version is appended after a space, when present.
        String title = Messages.getString("Main.licenseManager");
        if (page != null && page instanceof Titled) {
            title += " (" + ((Titled)page).getTitle() + ")";
        }
        else
            if (manifest != null) {
                String version = manifest.getMainAttributes().getValue("Implementation-Version");
                if (version != null) {
                    title += " " + version;
                }
            }
        sShell.setText(title);
    }

    /**
     * This method creates the application pages
     */
    private void createPages() {
        // Runs only from unlock, after login has set isManager and the cookie that these
        // constructors and the wizard model may use.
        toolBox = new ToolBox(sShell, SWT.NONE, new ToolBoxImp());
        newRequestModel = new NewRequestModel();

        requestWizard = new Wizard<Composite>(sShell, SWT.NONE, newRequestModel);
        requestWizard.setModel(newRequestModel);

        search = new Search(sShell, SWT.NONE, this);
        searchResult = new SearchResult(sShell, SWT.NONE, isManager, this);
        // SearchResult and DealerTree are registered here, before unlock reads the dictionaries,
        // so they receive the lists in unlock's loop.
        addDictionaryListener(searchResult);
        edit = new Edit(sShell, SWT.NONE, this);
        dealerTree = new DealerTree(sShell, SWT.NONE, this);
        addDictionaryListener(dealerTree);

        sosCodeList = new SOSCodeList(sShell, SWT.NONE, this);
        guardantList = new GuardantList(sShell, SWT.NONE, this);
        licenseParser = new LicenseParser(sShell, SWT.NONE, this);
        expiredLicenses = new ExpiredLicenses(sShell, SWT.NONE, this);
        // The tool box is the base of the history.
        pageStack = new Stack<Composite>();
        pageStack.push(toolBox);
        updateTitle(toolBox);
    }

    public void doLogin(String userName, char password[]) {
        // The body has the form "name:<user>,pass:<password>". For example, user admin with
        // password x1 gives "name:admin,pass:x1".
        String request = new StringBuilder("name:").append(userName).append(",pass:").append(String.copyValueOf(password)).toString();
        XHR xhr = new XHR();
        try {
            // Login is posted without a cookie, and only a reply of exactly "ok" counts as
            // success.
            String result = xhr.xhrPost("Login", 5000, request, true);
            if (result.equals("ok")) {
                // The cookie map is keyed by cookie name, and each cookie's value is stored under
                // that same name. A missing JSESSIONID makes cookie null, and the exception ends
                // in the catch below as a communication error.
                Map<String, String> cookie = xhr.getCookieMap().get("JSESSIONID");
                cookies = new StringBuilder("JSESSIONID=").append(cookie.get("JSESSIONID")).toString();
                cookie = xhr.getCookieMap().get("access");
                if (cookie != null) {
                    String access = cookie.get("access");
                    isManager = (access != null && access.equals("manager"));
                }
                cookie = xhr.getCookieMap().get("dealer");
                if (cookie != null) {
                    // A value that is not a number throws NumberFormatException, which the catch
                    // below turns into a communication error even though the session cookie is
                    // already stored.
                    dealer = Integer.parseInt(cookie.get("dealer"));
                }
                cookie = xhr.getCookieMap().get("notifyMail");
                if (cookie != null) {
                    notifyMail = cookie.get("notifyMail");
                    notifyMail = (notifyMail != null) ? notifyMail.replace("\"", "") : null;
                }
                unlock();
            }
            else {
                // Any other reply keeps the client locked and reports an invalid user name.
                lock(Messages.getString("Main.invalidUserNameError"));
            }
        }
        catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Login", e);
            }
            lock(Messages.getString("Main.communicationError"));
        }
    }

    private void unlock() {
        // Cleared first and set again by lock if any dictionary read fails.
        locked = false;
        // The pages are created before the dictionaries are read, so the listeners they register
        // are already in the list when it is walked below.
        createPages();
        try {
            // The reads run in order, and the first failure skips the rest and setTopControl. The
            // login page stays visible, locked is true again and a communication error is shown.
            Reason.read(readDictionary("reason"));
            Software.read(readDictionary("software"));
            HolderLocation.read(readDictionary("country"));
            Dealer.read(readDictionary("dealer"));
            setTopControl(toolBox);
            if (listeners != null) {
                // Locations, reasons and software are copied and sorted by name. The dealer list
                // is left in the map's order.
                List<Location> locationList = new ArrayList<Location>(HolderLocation.getRoot());
                Collections.sort(locationList, new NamedComparator<Location>());
                List<RequestReason> reasonList = new ArrayList<RequestReason>(Reason.getMap().values());
                Collections.sort(reasonList, new NamedComparator<RequestReason>());

                List<LicenseSoftware> softwareList = new ArrayList<LicenseSoftware>(Software.getMap().values());
                Collections.sort(softwareList, new NamedComparator<LicenseSoftware>());

                List<data.common.Dealer> dealerList = new ArrayList<data.common.Dealer>(Dealer.getMap().values());
                // The else-if chain gives each listener only its first matching update, checked in
                // the order location, request, dealer, search request. A search request listener
                // receives the reason list.
                for (Object listener : listeners) {
                    if (listener instanceof LocationListener) {
                        ((LocationListener)listener).updateLocations(locationList);
                    }
                    else
                        if (listener instanceof RequestListener) {
                            ((RequestListener)listener).updateReasons(reasonList);
                            ((RequestListener)listener).updateSoftware(softwareList);
                        }
                        else
                            if (listener instanceof DealerListener) {
                                ((DealerListener)listener).updateCollection(dealerList);
                            }
                            else
                                if (listener instanceof SearchRequestListener) {
                                    ((SearchRequestListener)listener).updateCollection(reasonList);
                                }
                }
            }
        }
        catch (Exception e) {
            lock(Messages.getString("Main.communicationError"));
            if (logger.isDebugEnabled()) {
                logger.debug("Unlock", e);
            }

        }
    }

    private void lock(String msg) {
        // The current page stays as it is and only the flag and an error dialog change.
        locked = true;
        error(msg);
    }

    public void setTopControl(Composite top) {
        // StackLayout paints only topControl, so the shell must be laid out again to show the
        // change. Focus then moves to the new page so its key handling works.
        layout.topControl = top;
        sShell.layout(true);
        top.setFocus();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> readDictionary(String name) throws IOException {
        // For example, the name "reason" gives "Dictionary?id=reason". The parsed reply's "items"
        // entry is returned, or null when it is absent.
        String request = new StringBuilder("Dictionary?id=").append(name).toString();
        XHR xhr = new XHR();
        String result = xhr.xhrPost(request, 5000, null, true, cookies);
        Map<String, Object> response = Parser.parse(result);
        return (List<Object>)response.get("items");
    }

    /**
     * Registers a listener that is notified when the dictionaries are loaded
     * 
     * @param listener event adapter
     */
    public static void addDictionaryListener(Object listener) {
        // Static, so registrations are shared by the whole process and kept between logins.
        if (listeners == null) {
            listeners = new ArrayList<Object>();
        }
        listeners.add(listener);
    }

    /**
     * Rereads only the country dictionary and notifies only location listeners. Errors are logged
     * at debug level and no dialog is shown.
     */
    public static void refreshLocationDictionary() {
        try {
            HolderLocation.read(readDictionary("country"));
            if (listeners != null) {
                List<Location> locationList = new ArrayList<Location>(HolderLocation.getRoot());
                Collections.sort(locationList, new NamedComparator<Location>());

                for (Object listener : listeners) {
                    if (listener instanceof LocationListener) {
                        ((LocationListener)listener).updateLocations(locationList);
                    }
                }
            }
        }
        catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Refresh", e);
            }

        }
    }

    /**
     * Logging is set up first, then the display, the shell and the event loop run until the shell
     * is disposed. After that the clipboard helper and the display are released. An exception
     * skips that release and is logged as fatal.
     */
    public static void main(String[] args) {
        try {
            Configuration.initLoging();
            Display display = Display.getDefault();
            Main thisClass = new Main();
            thisClass.createSShell();
            thisClass.sShell.open();
            while (!thisClass.sShell.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }
            ClipboardHelper.dispose();
            display.dispose();
        }
        catch (Exception e) {
            logger.error("FATAL ERROR", e);
        }
    }

    /**
     * Handles tool box actions. Pages that need server data push themselves onto pageStack only
     * after the reply parses, so a failed request leaves the history unchanged.
     */
    private class ToolBoxImp implements ToolBoxModel {

        @SuppressWarnings("unchecked")
        public void showHomePage() {
            // The home data is fetched once and handed to the edit page directly, in employ mode,
            // rather than as a URL to load.
            String url = "Edit?mode=dealerHome";

            XHR xhr = new XHR();
            try {
                String result = xhr.xhrPost(url, 5000, null, true, cookies);
                Map<String, Object> response = Parser.parse(result);
                setTopControl(edit);
                edit.push(new StackValue(LM.EMPLOY_MODE, response));
                pageStack.push(edit);
                updateTitle(edit);
            }
            catch (Exception e) {
                error(e);
                if (logger.isDebugEnabled()) {
                    logger.debug("ShowHome", e);
                }
            }
        }

        public void showNewRequestPage() {
            pageStack.push(requestWizard);
            // Resetting to the corporation page and clearing the model leaves data null, so every
            // back step is allowed for a blank request.
            newRequestModel.currentPage = newRequestModel.corporation;
            newRequestModel.clear();
            requestWizard.setTopControl(newRequestModel.corporation);
            setTopControl(requestWizard);
            updateTitle(newRequestModel);

        }

        public void showSearchPage(int type) {
            pageStack.push(search);
            setTopControl(search);
            // The search page is shown first and then switched to the requested search type.
            search.setMode(type);
            updateTitle(search);
        }

        public boolean isManager() {
            return isManager;
        }

        public void showDealers() {
            pageStack.push(dealerTree);
            setTopControl(dealerTree);
            updateTitle(dealerTree);
        }

        @SuppressWarnings("unchecked")
        public void showSOSCodeList() {
            String url = "Search?search=SOSList";

            XHR xhr = new XHR();
            try {
                String result = xhr.xhrPost(url, 5000, null, true, cookies);
                Map<String, Object> response = Parser.parse(result);
                // The "items" list of the reply fills the SOS code list.
                sosCodeList.setData((List<Object>)response.get("items"));
                setTopControl(sosCodeList);
                pageStack.push(sosCodeList);
                updateTitle(sosCodeList);
            }
            catch (Exception e) {
                error(e);
                if (logger.isDebugEnabled()) {
                    logger.debug("SOS code list", e);
                }
            }
        }

        public void showGuardantKeys() {
            pageStack.push(guardantList);
            setTopControl(guardantList);
            updateTitle(guardantList);
        }

        public void showParsePage() {
            pageStack.push(licenseParser);
            setTopControl(licenseParser);
            updateTitle(licenseParser);
        }

        @SuppressWarnings("unchecked")
        public void showExpiredLicenses() {
            // The list under "expiredLicenses" in the reply fills the expired licenses page.
            String url = "Edit?mode=expiredLicense";

            XHR xhr = new XHR();
            try {
                String result = xhr.xhrPost(url, 5000, null, true, cookies);
                Map<String, Object> response = Parser.parse(result);
                expiredLicenses.setData((List<Map<String, Object>>)response.get("expiredLicenses"));
                pageStack.push(expiredLicenses);
                setTopControl(expiredLicenses);
                updateTitle(expiredLicenses);
            }
            catch (Exception e) {
                error(e);
                if (logger.isDebugEnabled()) {
                    logger.debug("Show expired licenses", e);
                }
            }
        }
    }

    /**
     * Drives the request wizard through corporation, object and request pages. The valid flags
     * gate Next, while data and mode, set when the wizard is opened from an existing record, limit
     * which pages Back may reach. finish posts the text built by buildParams.
     */
    public class NewRequestModel implements WizardModel<Composite>, CorporationChangeListener, ObjectChangeListener, Titled {

        private Corporation  corporation = null;
        private ObjectForm   object      = null;
        private Request      request     = null;
        public Composite     parent      = null;
        private Composite    currentPage = null;
        /**
         * Both flags start true and are recomputed by the change callbacks whenever a page's
         * fields change or the page is entered.
         */
        private boolean      validObject = true;

        private boolean      validCorporation = true;

        /**
         * Null for a blank request and set by setData when the wizard starts from a record. clear
         * sets mode to -1.
         */
        private Object       data        = null;

        private int          mode        = 0;

        /**
         * Enter moves to the next page and Escape leaves the wizard through goBack.
         */
        private class KeyListener extends KeyAdapter {
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                case SWT.CR:
                    requestWizard.next();
                    break;
                case SWT.ESC:
                    goBack();
                    break;
                }
            }
        }

        /**
         * Corporation changes reach this model, the object page and the request page. Object
         * changes reach this model and the request page. A failure here is only logged, leaving
         * later pages null.
         */
        public NewRequestModel() {
            super();
            try {
                corporation = new Corporation(sShell, SWT.NONE, isManager);
                corporation.AddChangeListener(this);
                object = new ObjectForm(sShell, SWT.NONE);
                object.AddChangeListener(this);
                request = new Request(sShell, SWT.NONE);
                corporation.AddChangeListener(object);
                corporation.AddChangeListener(request);
                object.AddChangeListener(request);
                KeyListener keyListener = new KeyListener();
                corporation.addKeyListener(keyListener);
                object.addKeyListener(keyListener);
                request.addKeyListener(keyListener);
                currentPage = corporation;
            }
            catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(e);
                }
            }
        }

        /**
         * Moves all three pages under the wizard's composite.
         */
        public void setParent(Composite parent) {
            this.parent = parent;
            corporation.setParent(parent);
            object.setParent(parent);
            request.setParent(parent);
        }

        public Composite getParent() {
            return parent;
        }

        public String getTitle() {
            return Messages.getString("Main.createNewRequest");
        }

        public void cancel() {
            goBack();
        }

        public Composite currentPage() {
            return currentPage;
        }

        public void finish() {
            XHR xhr = new XHR();
            try {
                // The wizard's request text is posted to Edit. On "ok" the user is told and the
                // previous page returns. Otherwise the server's reply is shown as an error.
                String result = xhr.xhrPost("Edit", 5000, buildParams(), true, cookies);
                if (result != null && result.equals("ok")) {
                    Message.information(sShell, Messages.getString("Main.requestAdded"));
                    goBack();
                }
                else {
                    error(result);
                }
            }
            catch (Exception e) {
                error(e);
                if (logger.isDebugEnabled()) {
                    logger.debug("Finish", e);
                }
            }
        }

        public boolean isFinishing() {
            // Only the request page, the last one, lets the wizard finish.
            if (currentPage != null && currentPage.equals(request)) {
                return true;
            }
            return false;
        }

        /**
         * Returns null to block Next. For example, on the corporation page with an empty name,
         * validCorporation is false and the object page is not offered.
         */
        public Composite nextPage(Composite parent) {
            if (currentPage == null) {
                return null;
            }
            if (currentPage.equals(corporation)) {
                return validCorporation ? object : null;
            }
            if (currentPage.equals(object)) {
                return validObject ? request : null;
            }
            return null;
        }

        /**
         * When started from a record in a mode other than corporation mode, the request page has
         * no previous page. When started from any record, the object page cannot go back to the
         * corporation page. For example, a request opened in object mode stays on its request
         * page.
         */
        public Composite priorPage(Composite parent) {
            if (currentPage == null) {
                return null;
            }
            if (currentPage.equals(request)) {
                if (data != null && mode != LM.CORPORATION_MODE) {
                    return null;
                }
                return object;
            }
            if (currentPage.equals(object)) {
                if (data == null) {
                    return corporation;
                }
                return null;
            }
            if (currentPage.equals(corporation)) {
                return null;
            }
            return null;
        }

        /**
         * Entering the corporation or object page re-runs its check, so Next reflects the fields
         * now shown, before the parent is laid out again.
         */
        public void setCurrentPage(Composite page) {
            if (page != null) {
                if (page.equals(corporation)) {
                    change(corporation);
                }
                else
                    if (page.equals(object)) {
                        change(object);
                    }
            }
            currentPage = page;
            if (parent != null) {
                parent.layout(true);
            }

        }

        /**
         * The parameter hides the corporation field, so the check reads the holder that raised the
         * change. A name counts only when it is not null and not empty.
         */
        public void change(CorporationHolder corporation) {
            String name = corporation.getName();
            validCorporation = (name != null && !name.equals(""));
            requestWizard.updateControls();
        }

        public void change(ObjectHolder o) {
            String name = o.getName();
            String legalName = o.getFullName();
            // Both the short name and the full name must be present and non-empty.
            validObject = name != null && !name.equals("") && legalName != null && !legalName.equals("");
            requestWizard.updateControls();
        }

        public void clear() {
            data = null;
            mode = -1;
            corporation.clear();
            object.clear();
            request.clear();

        }

        @SuppressWarnings("unchecked")
        public void setData(int mode, Map<String, Object> data) {
            // Clearing first removes values left from an earlier request and resets data and mode
            // before the new ones are stored.
            clear();
            this.data = data;
            this.mode = mode;
            // Mode 1 fills the corporation only. Mode 0 also fills the object from the record's
            // own fields. Mode 2 uses the restaurant and ccode keys. A missing text key throws
            // NullPointerException; only a missing corporation falls back to id 0.
            if (mode == LM.CORPORATION_MODE) {
                corporation.setName(data.get("name").toString());
                corporation.setCode((Integer)data.get("code"));
                corporation.setId((Integer)data.get("id"));
            }

            else
                if (mode == LM.OBJECT_MODE) {
                    corporation.setName(data.get("corporationName").toString());
                    corporation.setCode((Integer)data.get("corporationCode"));
                    // A missing corporation id of 0 makes buildParams send the corporation's
                    // fields instead of a reference by id.
                    corporation.setId(data.get("corporation") == null ? 0 : (Integer)data.get("corporation"));
                    object.setId((Integer)data.get("id"));
                    object.setName(data.get("name").toString());
                    object.setFullName(data.get("fullName").toString());
                    object.setCode((Integer)data.get("code"));
                }
            if (mode == LM.REQUEST_MODE) {
                corporation.setName(data.get("corporationName").toString());
                corporation.setCode((Integer)data.get("ccode"));
                corporation.setId(data.get("corporation") == null ? 0 : (Integer)data.get("corporation"));
                object.setId((Integer)data.get("restaurant"));
                object.setName(data.get("restaurantName").toString());
                object.setFullName(data.get("restaurantFullName").toString());
                object.setCode((Integer)data.get("code"));
            }
        }

        /**
         * Builds "licenseRequest:{corporation:{...},restaurant:{...},<request fields>}". For
         * example, corporation id 12 with object id 0 gives
         * "licenseRequest:{corporation:{id:'12'},restaurant:{<object fields>},<request fields>}".
         */
        private String buildParams() {
            String params = "";
            int type = 1;
            params += "licenseRequest:{";
            if (type == 1 || data != null && (mode == LM.CORPORATION_MODE)) {
                params += "corporation:{";
                // An id of 0 means the record is not stored yet, so its fields are sent. Otherwise
                // only a quoted id reference is sent.
                if (corporation.getId() == 0) {
                    params += corporation.buildParams();
                }
                else {
                    params += "id:'" + corporation.getId() + "'";
                }

                params += "},";
            }
            if (type == 1 || type == 0 || type == 2 || data != null && (mode == LM.OBJECT_MODE || mode == LM.REQUEST_MODE)) {
                params += "restaurant:{";
                if (object.getId() == 0) {
                    params += object.buildParams();
                }
                else {
                    params += "id:'" + object.getId() + "'";
                }
                params += "},";
            }
            params += request.buildParams();
            params += "}";
            return params;
        }

    }

    @SuppressWarnings("unchecked")
    public void goSearch(int type, String params, String data) {
        // The caller's parameters become the query string, and data is posted as the body.
        String request = new StringBuilder("Search?").append(params).toString();

        XHR xhr = new XHR();
        try {
            String result = xhr.xhrPost(request, 5000, data, true, cookies);
            Map<String, Object> response = Parser.parse(result);
            // The result page gets the search type with the items so it can show them for that
            // type.
            searchResult.setData(type, (List<Object>)response.get("items"));
            setTopControl(searchResult);
            pageStack.push(searchResult);
            updateTitle(searchResult);
        }
        catch (Exception e) {
            error(e);
            if (logger.isDebugEnabled()) {
                logger.debug("Search", e);
            }
        }
    }

    /**
     * Does nothing when only the base page remains. When the page being left and the revealed page
     * both keep inner stacks, as with one edit view over another, the revealed page pops its top
     * entry. Otherwise it refreshes its data.
     */
    public void goBack() {
        if (pageStack.size() > 1) {
            pageStack.pop();
            Composite c = pageStack.peek();
            if (c instanceof StackData) {
                if (layout.topControl instanceof StackData) {
                    ((StackData)c).pop();
                }
                else {
                    ((StackData)c).refresh();
                }
            }
            setTopControl(c);
            updateTitle(c);
        }
    }

    /**
     * A null id from getId cancels the action. For example, type 1 with id 42 gives
     * "Edit?id=42&mode=corporation", which the edit page receives with the id instead of data.
     */
    public void selectObject(int type, Object data) {
        Object id = getId(type, data, LM.REMOVE_NONE_OPTION);
        if (id == null) {
            return;
        }
        String url = new StringBuilder("Edit?id=").append(id).append("&mode=").append(mode[type]).toString();

        setTopControl(edit);
        edit.push(new StackValue(type, url, id));
        pageStack.push(edit);
        updateTitle(edit);
    }

    public void applyEdit(String params) {
        XHR xhr = new XHR();
        try {
            String result = xhr.xhrPost("Edit", 5000, params, true, cookies);
            // On "ok" the previous page returns through goBack, which refreshes it or pops the
            // edit stack.
            if (result != null && result.equals("ok")) {
                goBack();
            }
            else {
                error(result);
            }
        }
        catch (Exception e) {
            error(e);
            if (logger.isDebugEnabled()) {
                logger.debug("Apply", e);
            }
        }
    }

    public boolean isManager() {
        return isManager;
    }

    @SuppressWarnings("unchecked")
    public boolean activation(int mode) {
        String url = "Activate?activation=";
        String message = "";
        switch (mode) {
        case LM.GENERATE_MODE:
            url += "yes";
            message = Messages.getString("Main.generateActivationCodeMsg");
            break;
        case LM.APPROVE_MODE:
            url += "approve";
            message = Messages.getString("Main.approveRequestMsg");
            break;
        case LM.REFUSE_MODE:
            url += "refuse";
            message = Messages.getString("Main.refuseRequestMsg");
            break;
        case LM.LICENSE_DETAIL_MODE:
            url += "children";
            message = Messages.getString("Main.generateActivationCodeMsg");
            break;
        }
        if (!warning(message)) {
            return false;
        }
        XHR xhr = new XHR();
        try {
            // The edit page's current fields form the body.
            String result = xhr.xhrPost(url, 5000, edit.buildParams(), true, cookies);
            Map<String, Object> response = Parser.parse(result);
            // A reply that does not parse is raised as an IOException carrying the raw text, so
            // the catch shows it.
            if (response == null) {
                throw new IOException(result);
            }
            String msg = (String)response.get("message");
            // A non-empty message field means the server refused the action, so it is shown and
            // false is returned.
            if (msg != null && msg.length() > 0) {
                error(msg);
                return false;
            }
            // License detail mode keeps its view. Every other mode reloads the reply in request
            // mode.
            edit.setData((mode == LM.LICENSE_DETAIL_MODE) ? LM.LICENSE_DETAIL_MODE : LM.REQUEST_MODE, response);
            return true;

        }
        catch (Exception e) {
            error(e);
            if (logger.isDebugEnabled()) {
                logger.debug("Activation", e);
            }
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public void createRequest(int mode, Object data) {
        pageStack.push(requestWizard);
        // A corporation record starts on the object page and any other record on the request page.
        // currentPage is set before setData, whose clear leaves it alone.
        newRequestModel.currentPage = mode == LM.CORPORATION_MODE ? newRequestModel.object : newRequestModel.request;
        newRequestModel.setData(mode, (Map<String, Object>)data);
        requestWizard.setTopControl(newRequestModel.currentPage);
        // Controls are updated after setData, so Back follows the priorPage rules for the stored
        // data and mode.
        requestWizard.updateControls();
        setTopControl(requestWizard);
        updateTitle(newRequestModel);
    }

    @SuppressWarnings("unchecked")
    public boolean remove(int mode, Object data, int opt) {
        String url = null;
        String params = null;
        // An Integer is used as the id itself. Anything else goes through getId with the remove
        // options.
        Object id = (data instanceof Integer) ? data : getId(mode, data, opt);

        // licenses are cancelled through an edit request instead of a delete
        if (mode == LM.LICENSE_MODE || mode == LM.ALL_SOS_CODE) {
            url = "Edit";
            params = "license:{";
            params += "id:'" + id + "'";
            // The SOS code bit wins when both bits are set. For example, id 5 with it gives
            // "license:{id:'5',cancelSOSCode:'true'}".
            if ((opt & LM.REMOVE_SOS_CODE_OPTION) != 0) {
                params += ",cancelSOSCode:'true'";
            }
            else
                if ((opt & LM.REMOVE_ANULATE_OPTION) != 0) {
                    params += ",anulateLicense:'true'";
                    if ((opt & LM.REMOVE_NODIALOG_OPTION) == 0) {
                        Object keyCode = (data instanceof Map) ? ((Map<String, Object>)data).get("key") : null;
                        // A missing key or a key of 0 uses the generic message. Otherwise the key
                        // is appended to the cancel message.
                        String msg = (keyCode != null && !keyCode.toString().equals("0")) ? Messages
                                .getString("Main.cancelLicense") + keyCode : Messages.getString("Main.cancelCurrentLicense");
                        if (!warning(msg)) {
                            return false;
                        }
                    }
                }
            params += "}";
        }
        else {
            // this.mode names the field, because the parameter mode hides it. For example, id 7
            // with mode 0 gives "Edit?delete=7&mode=restaurant".
            url = new StringBuilder("Edit?delete=").append(id).append("&mode=").append(this.mode[mode]).toString();
        }
        XHR xhr = new XHR();
        try {
            String result = xhr.xhrPost(url, 5000, params, true, cookies);
            // A null reply throws here and is reported through the catch.
            if (result.equals("ok")) {
                return true;
            }
            error(result);
            return false;
        }
        catch (Exception e) {
            error(e);
            if (logger.isDebugEnabled()) {
                logger.debug("Remove", e);
            }
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private Object getId(int type, Object data, int opt) {
        if (data == null) {
            return null;
        }
        if (data instanceof Dealer) {
            return ((Dealer)data).getId();
        }
        if (data instanceof Integer) {
            return data;
        }
        Map<String, Object> map = (Map<String, Object>)data;
        return (type == LM.LICENSE_MODE && opt != LM.REMOVE_ANULATE_OPTION) ? map.get("request") : map.get("id");
    }

    private void error(Exception e) {
        Message.error(sShell, e);
    }

    private void error(String message) {
        Message.error(sShell, message);
    }

    private boolean warning(String message) {
        // Returns the dialog's boolean result, which callers treat as consent to go on.
        return Message.warning(sShell, message);
    }

    public void addToCorporation(Map<String, Object> o) {
        setTopControl(edit);
        // The edit page gets the given map directly, in add-object mode, with no server request.
        edit.push(new StackValue(LM.ADD_OBJECT_TO_CORPORATION_MODE, o));
        pageStack.push(edit);
        updateTitle(edit);
    }

    @SuppressWarnings("unchecked")
    public void details(int mode, Object data) {

        try {
            // Null data or data that is neither an Integer nor a Map throws before the page
            // changes, and the error is only logged at debug level.
            Object id = (data instanceof Integer) ? data : ((Map<String, Object>)data).get("id");
            String url = new StringBuilder("Edit?id=").append(id).append(
                    mode == LM.EMPLOY_PERMISSION_MODE ? "&mode=permissions" : "&mode=masterLicense").toString();
            setTopControl(edit);
            if (id != null) {
                edit.push(new StackValue(mode, url, id));
            }
            else {
                // Without an id the map itself is shown instead of a URL to load.
                edit.push(new StackValue(mode, (Map<String, Object>)data));
            }
            pageStack.push(edit);
            updateTitle(edit);
        }
        catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Show Details", e);
            }
        }

    }

    public String execute(String command, String data) {
        XHR xhr = new XHR();
        try {
            // Returns the raw reply, or null after an error dialog.
            return xhr.xhrPost(command, 5000, data, true, cookies);
        }
        catch (Exception e) {
            error(e);
            if (logger.isDebugEnabled()) {
                logger.debug("Execute", e);
            }
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void refresh() {
        // Entries built from data carry no command and are not reloaded. Otherwise the command is
        // run again and the edit page keeps its mode.
        StackValue v = edit.peek();
        if (v.getCommand() != null) {
            String data = execute(v.getCommand(), null);
            if (data != null) {
                Map<String, Object> response = Parser.parse(data);
                edit.setData(edit.getMode(), response);
            }

        }

    }

    public static String getNotifyMail() {
        return notifyMail;
    }

    private static Manifest loadManifest() {
        try {
            // Looks for lm.jar in the working directory and reads its manifest without verifying
            // signatures. A read failure returns null.
            String userDir = System.getProperty("user.dir");
            File file = new File(userDir, "lm.jar");
            FileInputStream fis = new FileInputStream(file);
            JarInputStream jis = new JarInputStream(fis, false);
            Manifest man = jis.getManifest();
            jis.close();
            return man;
        }
        catch (IOException e) {
            // no manifest available, the title is shown without a version
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getGuardantKeysInfo(List<KeyInfo> keys) {
        String url = "Search?search=keyCode";
        StringBuffer sb = new StringBuffer();
        for (KeyInfo key : keys) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(key.getID());
        }
        XHR xhr = new XHR();
        try {
            String result = xhr.xhrPost(url, 5000, sb.toString(), true, cookies);
            return Parser.parse(result);
        }
        catch (final Exception e) {
            // This runs on the key list's worker thread, so the message box opens on the UI thread.
            sShell.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    error(e);
                }
            });
            if (logger.isDebugEnabled()) {
                logger.debug("get guardant keys info", e);
            }
            return null;
        }
    }

    public String parseActivationCode(String activationCode) {
        return internalParse(activationCode, true);
    }

    public String parseRequest(String request) {
        return internalParse(request, false);
    }

    public String internalParse(String code, boolean activation) {
        // The code is appended to the query string as given. The reply's "~" separators become
        // line breaks, and a failure returns an empty string after an error dialog.
        String url = new StringBuilder("Edit?mode=parse&").append(activation ? "activationCode=" : "requestCode=").append(code)
                .toString();

        XHR xhr = new XHR();
        try {
            String result = xhr.xhrPost(url, 5000, null, true, cookies);
            return result.replace("~", "\n");
        }
        catch (Exception e) {
            error(e);
            if (logger.isDebugEnabled()) {
                logger.debug("parse code", e);
            }
            return "";
        }

    }

}
