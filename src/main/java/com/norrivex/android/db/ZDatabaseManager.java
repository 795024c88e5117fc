/*
 * Provides one shared data-access object for the app's local database, built on ORMLite: each
 * method gets a DAO from the static ZDataDBHelper and runs a single create, update, delete or
 * query for one record type. init must run once before getInstance, because getInstance only
 * returns the stored instance and is null until then. SQL errors are caught inside each method
 * rather than thrown, so callers tell failure apart by a null list, a -1 count or a false flag.
 * Search methods build ORMLite Where trees by stacking LIKE clauses and then grouping them with
 * or(n) and and(n), so the counts passed must match the clauses added.
 */
package com.norrivex.android.db;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.norrivex.android.vo.Accounts;
import com.norrivex.android.vo.Address;
import com.norrivex.android.vo.Configuration;
import com.norrivex.android.vo.Currency;
import com.norrivex.android.vo.Customer;
import com.norrivex.android.vo.Dashboard;
import com.norrivex.android.vo.Event;
import com.norrivex.android.vo.ExpensePOJO;
import com.norrivex.android.vo.FinancialYears;
import com.norrivex.android.vo.MileagePOJO;
import com.norrivex.android.vo.MileageSettingsPojo;
import com.norrivex.android.vo.OfflineAPI;
import com.norrivex.android.vo.OfflineAPIParams;
import com.norrivex.android.vo.OfflineTaskData;
import com.norrivex.android.vo.Product;
import com.norrivex.android.vo.Project;
import com.norrivex.android.vo.RActivity;
import com.norrivex.android.vo.SettingsDefault;
import com.norrivex.android.vo.SyncStatus;
import com.norrivex.android.vo.Task;
import com.norrivex.android.vo.Vehicle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ZDatabaseManager {
    /**
     * The single manager handed out by getInstance; it stays null until init has run, so calling
     * getInstance first yields null.
     */
    private static ZDatabaseManager instance;
    /**
     * Static so that every DAO lookup in this class goes through one helper, reached through
     * getHelper.
     */
    private static ZDataDBHelper helper;

    /**
     * Only the first call builds the manager and its helper; later calls see a non-null instance
     * and do nothing, so the Context passed on the first call is the one kept.
     */
    public static void init(Context ctx) {
        if (null == instance) {
            instance = new ZDatabaseManager(ctx);
            helper = new ZDataDBHelper(ctx);
            ZDataDBHelper.getHelper(ctx);
        }
    }

    public static ZDatabaseManager getInstance() {
        return instance;
    }

    /**
     * Private so that instances come only from init, which stores the result in instance.
     */
    private ZDatabaseManager(Context ctx) {
        helper = new ZDataDBHelper(ctx);
    }

    private ZDataDBHelper getHelper() {
        return helper;
    }

    /**
     * Returns companies first and then persons, each sorted case-insensitively on its own column:
     * companies "beta" and "Alpha" and a person "carl" give Alpha, beta, carl. Rows whose
     * customerType is neither "c" nor "p" are left out. Both queries run before anything is added,
     * so if the second throws, the list comes back empty. It is never null.
     */
    public List<Customer> getAllcustomerLists() {
        List<Customer> customerLists = new ArrayList<>();
        List<Customer> listCompany = null;
        List<Customer> listPerson = null;
        try {
            listCompany = getHelper().getdaoCustomer().queryBuilder().orderByRaw("companyName COLLATE NOCASE").where().
                    eq("customerType", "c").query();
            listPerson = getHelper().getdaoCustomer().queryBuilder().orderByRaw("firstName COLLATE NOCASE").where().
                    eq("customerType", "p").query();

            if (listCompany != null) {
                for (Customer entry : listCompany) {
                    customerLists.add(entry);
                }
            }
            if (listPerson != null) {
                for (Customer entry : listPerson) {
                    customerLists.add(entry);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return customerLists;
    }

    /**
     * Finds the key as a substring of any of ten text columns, with the same company-then-person
     * split and ordering as getAllcustomerLists. A key of "an" becomes the pattern "%an%". A null
     * key becomes "%null%" through string concatenation, and a "%" or "_" inside the key acts as a
     * LIKE wildcard.
     */
    public List<Customer> getCustomerListWithKey(String key) {
        List<Customer> customerLists = new ArrayList<>();
        List<Customer> listCompany = null;
        List<Customer> listPerson = null;
        try {
            Where<Customer, ?> where = getHelper().getdaoCustomer().queryBuilder().orderByRaw("companyName COLLATE NOCASE").where();
            where.like("name", "%" + key + "%");
            where.like("displayName", "%" + key + "%");
            where.like("email", "%" + key + "%");
            where.like("vatPct", "%" + key + "%");
            where.like("localizedAddress", "%" + key + "%");
            where.like("companyName", "%" + key + "%");
            where.like("firstName", "%" + key + "%");
            where.like("lastName", "%" + key + "%");
            where.like("displayPhone", "%" + key + "%");
            where.like("location", "%" + key + "%");
            where.or(10);

            where.eq("customerType", "c");

            where.and(2);

            // or(10) folds the ten most recent like clauses into one OR group, and and(2) then
            // joins that group with the type test. The result is (any column matches) AND
            // customerType = 'p'. If a like call is added or removed, the number passed to or must
            // change with it, or the grouping takes in the wrong clauses.
            Where<Customer, ?> where1 = getHelper().getdaoCustomer().queryBuilder().orderByRaw("firstName COLLATE NOCASE").where();
            where1.like("name", "%" + key + "%");
            where1.like("displayName", "%" + key + "%");
            where1.like("email", "%" + key + "%");
            where1.like("vatPct", "%" + key + "%");
            where1.like("localizedAddress", "%" + key + "%");
            where1.like("companyName", "%" + key + "%");
            where1.like("firstName", "%" + key + "%");
            where1.like("lastName", "%" + key + "%");
            where1.like("displayPhone", "%" + key + "%");
            where1.like("location", "%" + key + "%");
            where1.or(10);

            where1.eq("customerType", "p");

            where1.and(2);

            // Both Where trees are fully built before either query runs. Companies are added to
            // the merged list before persons.
            listCompany = where.query();
            listPerson = where1.query();
            if (listCompany != null) {
                for (Customer entry : listCompany) {
                    customerLists.add(entry);
                }
            }
            if (listPerson != null) {
                for (Customer entry : listPerson) {
                    customerLists.add(entry);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return customerLists;
    }

    /**
     * Exact match of value on the column named by key. Returns null, not an empty list, when the
     * query throws; validCustomer relies on get(0) failing in that case.
     */
    public List<Customer> getcustomer(String key, String value) {
        List<Customer> customerLists = null;
        try {
            customerLists = getHelper().getdaoCustomer().queryForEq(key, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return customerLists;
    }

    /**
     * Deletes by the id column without loading the row first, so an unknown id removes nothing and
     * reports nothing.
     */
    public void rmvCustomer(String value) {
        try {
            DeleteBuilder<Customer, ?> delete = getHelper().getdaoCustomer().deleteBuilder();
            delete.where().eq("id", value);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DAO's count of deleted rows: 1 when a row with the object's id existed, 0 when
     * none did, and -1 when the delete throws.
     */
    public int rmvCustomer(Customer customer) {
        int result = -1;
        try {
            result = getHelper().getdaoCustomer().delete(customer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void addcustomerList(Customer customer) {
        try {
            getHelper().getdaoCustomer().create(customer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the customer row and then its Address row through the generic DAO for Address, so the
     * address is saved as its own row. If the second update throws, the customer change is already
     * written.
     */
    public void updateCustomerList(Customer customer) {
        try {
            getHelper().getdaoCustomer().update(customer);
            getHelper().getDao(Address.class).update(customer.getAddress());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All projects, unsorted, with COMPLETED ones included; null on error.
     */
    public List<Project> getAllProjectLists() {
        List<Project> projectsLists = null;
        try {
            projectsLists = getHelper().getdaoProjects().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return projectsLists;
    }

    public void addProject(Project project) {
        try {
            getHelper().getdaoProjects().create(project);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateProject(Project project) {
        try {
            getHelper().getdaoProjects().update(project);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters on any column but always drops rows whose status is COMPLETED, and sorts by
     * description ascending. Because validProject calls this, a completed project counts as not
     * valid.
     */
    public List<Project> getProjects(String key, String value) {
        List<Project> projects = null;
        try {
            projects = getHelper().getdaoProjects().queryBuilder().orderBy("description", true).where().eq(key, value).and().
                    ne("status", "COMPLETED").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return projects;
    }

    /**
     * Deletes the project row matching the id column without loading it; no result is reported.
     */
    public void deleteProjects(String value) {
        try {
            DeleteBuilder<Project, ?> delete = getHelper().getdaoProjects().deleteBuilder();
            delete.where().eq("id", value);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int rmvProject(Project project) {
        int result = -1;
        try {
            result = getHelper().getdaoProjects().delete(project);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Oldest first by dateMilli; null on error.
     */
    public List<Event> getAllEvents() {
        List<Event> eventList = null;
        try {
            eventList = getHelper().getdaoEvent().queryBuilder().orderBy("dateMilli", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventList;
    }

    /**
     * Same filter as getEvents but ordered newest first by dateMilli.
     */
    public List<Event> getEventsForTimesheetDetail(String key, String value) {
        List<Event> eventList = null;
        try {
            eventList = getHelper().getdaoEvent().queryBuilder().orderBy("dateMilli", false).where().eq(key, value).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventList;
    }

    public void addEvent(Event event) {
        try {
            getHelper().getdaoEvent().create(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateEvent(Event event) {
        try {
            getHelper().getdaoEvent().update(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the object's id; the row count is discarded. rmvEvent returns it instead.
     */
    public void deleteEvent(Event event) {
        try {
            getHelper().getdaoEvent().delete(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Events whose key column equals value, oldest first by dateMilli; null on error.
     */
    public List<Event> getEvents(String key, String value) {
        List<Event> events = null;
        try {
            events = getHelper().getdaoEvent().queryBuilder().orderBy("dateMilli", true).where().eq(key, value).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return events;
    }

    /**
     * Returns events with distinct values of the given column, newest first.
     */

    public List<Event> getDistictEvents(String key) {
        List<Event> events = null;
        try {
            events = getHelper().getdaoEvent().queryBuilder().distinct().selectColumns(key).orderBy("dateMilli", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return events;
    }

    /**
     * Same delete as deleteEvent, but returns the deleted-row count, or -1 when the delete throws.
     */
    public int rmvEvent(Event event) {
        int result = -1;
        try {
            result = getHelper().getdaoEvent().delete(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the SQL text unchanged against a readable database with no bound arguments. Any
     * exception gives a null cursor and is not logged. The caller must close the cursor it gets
     * back.
     */
    public Cursor queryDB(String query) {
        Cursor cursor = null;
        try {

            cursor = getHelper().getReadableDatabase().rawQuery(query, null);
        } catch (Exception ignored) {
        }
        return cursor;
    }

    /**
     * Filtered by key equal to value, despite the method name, and sorted by description
     * ascending; null on error.
     */
    public List<Task> getAllTasks(String key, String value) {
        List<Task> tasksLists = null;
        try {
            tasksLists = getHelper().getdaoTasks().queryBuilder().orderBy("description", true).where().eq(key, value).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return tasksLists;
    }

    /**
     * Returns every Customer row, unsorted, or null on error.
     */
    public List<Customer> getAllCustomers() {
        List<Customer> customerLists = null;
        try {
            customerLists = getHelper().getdaoCustomer().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return customerLists;
    }

    /**
     * The second catch takes any other exception too, so a null result covers non-SQL failures as
     * well.
     */
    public List<SettingsDefault> getAllDefaultSettings() {
        List<SettingsDefault> defaultsettings = null;
        try {
            defaultsettings = getHelper().getdaoSettings().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultsettings;
    }

    /**
     * True only when a customer with this id exists. With an unknown id such as "42", getcustomer
     * returns an empty list, get(0) throws IndexOutOfBoundsException, the catch swallows it, and
     * false is returned. A query error that makes getcustomer return null ends the same way
     * through a NullPointerException.
     */
    public boolean validCustomer(String value) {
        boolean result = false;
        try {
            Customer customer = getcustomer("id", value).get(0);
            if (customer != null && customer.getId() != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Starts at 100 so that failure can be seen: on success result is the create count, 1 for the
     * single row, and on SQLException 100 is returned unchanged.
     */
    public int addTasks(Task task) {
        int result = 100;
        try {
            result = getHelper().getdaoTasks().create(task);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every task whose key column equals value, not only the first match.
     */
    public int rmvTasks(String key, String value) {
        int result = -1;
        try {
            // Returns the number of rows removed, or -1 on error.
            DeleteBuilder<Task, ?> delete = getHelper().getdaoTasks().deleteBuilder();
            Where<Task, ?> where = delete.where();
            where.eq(key, value);
            result = delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes by the task's id; returns the row count, or -1 on error.
     */
    public int rmvTask(Task task) {
        int result = -1;
        try {
            result = getHelper().getdaoTasks().delete(task);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks the product up by name, unlike validProduct, which looks it up by id. An unknown name
     * gives false through the same empty-list path as validCustomer.
     */
    public boolean productExist(String value) {
        boolean result = false;
        try {
            Product product = getProducts("name", value).get(0);
            if (product != null && product.getId() != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * All products sorted by name ascending; null on error.
     */
    public List<Product> getProductLists() {
        List<Product> productList = null;

        try {
            productList = getHelper().getdaoProducts().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return productList;
    }

    public void addProduct(Product pro) {
        try {
            getHelper().getdaoProducts().create(pro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateProduct(Product pro) {
        try {
            getHelper().getdaoProducts().update(pro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as productExist but keyed on id.
     */
    public boolean validProduct(String value) {
        boolean result = false;
        try {
            Product product = getProducts("id", value).get(0);
            if (product != null && product.getId() != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A project that exists but has status COMPLETED returns false, because getProjects filters it
     * out.
     */
    public boolean validProject(String value) {
        boolean result = false;
        try {
            Project project = getProjects("id", value).get(0);
            if (project != null && project.getId() != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Exact match of value on the given column; null on error.
     */
    public List<Product> getProducts(String field, String value) {
        List<Product> products = null;
        try {
            products = getHelper().getdaoProducts().queryForEq(field, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return products;
    }

    /**
     * Returns the deleted-row count, or -1 when the delete throws.
     */
    public int rmvProduct(Product product) {
        int result = -1;
        try {
            result = getHelper().getdaoProducts().delete(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always inserts a new row and never replaces an existing one.
     */
    public void setConfiguration(Configuration configuration) {
        try {
            getHelper().getdaoConfig().create(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first row from queryForAll as the configuration. An empty table makes get(0)
     * throw, and the broad catch turns that into null, so null means either no row or a query
     * error.
     */
    public Configuration getConfiguration() {
        Configuration configuration = null;
        try {
            configuration = getHelper().getdaoConfig().queryForAll().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return configuration;
    }

    /**
     * Every dashboard row, unsorted; null on error.
     */
    public List<Dashboard> getDashboardFields() {
        List<Dashboard> dashboard = null;
        try {
            dashboard = getHelper().getdaoDashboard().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dashboard;
    }

    public void addDashboardFields(Dashboard dash) {
        try {
            getHelper().getdaoDashboard().create(dash);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addRecentActivity(RActivity ractivity) {
        try {
            getHelper().getdaoRActivity().create(ractivity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All recent-activity rows in the order queryForAll gives them; null on error.
     */
    public List<RActivity> getRecentActivity() {
        List<RActivity> ractivityLists = null;
        try {
            ractivityLists = getHelper().getdaoRActivity().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ractivityLists;
    }

    /**
     * All accounts ordered by type; null on error.
     */
    public List<Accounts> getAccounts() {
        List<Accounts> accounts = null;
        try {
            accounts = getHelper().getdaoAccounts().queryBuilder().orderBy("type", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    /**
     * Builds (type = 'EXPENSE') AND NOT (type = 'UNDEFINED'); and(2) joins the two clauses added
     * just before it. Results are sorted by translation ascending.
     */
    public List<Accounts> getAccountsListForExpensetype() {
        List<Accounts> accounts = null;
        try {
            Where<Accounts, ?> where = getHelper().getdaoAccounts().queryBuilder().orderBy("translation", true).where();
            where.eq("type", "EXPENSE");
            where.not().eq("type", "UNDEFINED");
            where.and(2);
            accounts = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    /**
     * Returns a list, empty when no account has the id, ordered by type.
     */
    public List<Accounts> getAccountsbyID(String id) {
        List<Accounts> accounts = null;
        try {
            accounts = getHelper().getdaoAccounts().queryBuilder().orderBy("type", true).where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    /**
     * Only accounts whose type is BANK_ACCOUNT.
     */
    public List<Accounts> getAccountsBanktype() {

        List<Accounts> accounts = null;
        try {
            accounts = getHelper().getdaoAccounts().queryBuilder().orderBy("type", true).where().eq("type",
                    "BANK_ACCOUNT").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    public void addAccounts(Accounts ac) {
        try {
            getHelper().getdaoAccounts().create(ac);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All financial years, unsorted; null on error.
     */
    public List<FinancialYears> getFinancialYears() {
        List<FinancialYears> financialYears = null;
        try {
            financialYears = getHelper().getdaoFinancialYears().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return financialYears;
    }

    public void addFinancialYears(FinancialYears fy) {
        try {
            getHelper().getdaoFinancialYears().create(fy);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A list holding the matching year, or empty when none matches; null on error.
     */
    public List<FinancialYears> getFinancialYearsforID(String fyID) {
        List<FinancialYears> financialYears = null;
        try {
            financialYears = getHelper().getdaoFinancialYears().queryBuilder().where().eq("id", fyID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return financialYears;
    }

    public List<Currency> getCurrency() {
        List<Currency> currency = null;
        try {
            currency = getHelper().getdaoCurrency().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return currency;
    }

    public void addCurrencyFields(Currency currency) {
        try {
            getHelper().getdaoCurrency().create(currency);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an expense row; any SQLException is printed and dropped, so the caller gets no
     * signal of failure.
     */
    public void addExpenses(ExpensePOJO.Expenses expense) {
        try {
            getHelper().getdaoExpenses().create(expense);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateExpenses(ExpensePOJO.Expenses expense) {
        try {
            getHelper().getdaoExpenses().update(expense);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteExpenses(ExpensePOJO.Expenses expense) {
        try {
            getHelper().getdaoExpenses().delete(expense);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All expenses, newest first by time.
     */
    public List<ExpensePOJO.Expenses> getExpenses() {

        List<ExpensePOJO.Expenses> expenses = null;
        try {
            expenses = getHelper().getdaoExpenses().queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return expenses;
    }

    /**
     * Matching expense rows by id; empty when none match, null on error.
     */
    public List<ExpensePOJO.Expenses> getExpensesforID(String expID) {
        List<ExpensePOJO.Expenses> expenses = null;
        try {
            expenses = getHelper().getdaoExpenses().queryBuilder().where().eq("id", expID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return expenses;
    }

    /**
     * Matching mileage rows by id; empty when none match, null on error.
     */
    public List<MileagePOJO.Mileage> getMileageforID(String mID) {
        List<MileagePOJO.Mileage> mileages = null;
        try {
            mileages = getHelper().getdaoMileage().queryBuilder().where().eq("id", mID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mileages;
    }

    /**
     * Each chained or() joins the next like with everything built so far, so a row matches when
     * the key appears in any of the seven columns. Results come newest first.
     */
    public List<ExpensePOJO.Expenses> getExpensesWithKey(String key) {

        List<ExpensePOJO.Expenses> expenses = null;
        try {
            Where<ExpensePOJO.Expenses, ?> where = getHelper().getdaoExpenses().queryBuilder().orderBy("time", false).where();
            where.like("date", "%" + key + "%");
            where.or().like("description", "%" + key + "%");
            where.or().like("vat", "%" + key + "%");
            where.or().like("price", "%" + key + "%");
            where.or().like("amount", "%" + key + "%");
            where.or().like("vendor", "%" + key + "%");
            where.or().like("formattedDate", "%" + key + "%");

            expenses = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return expenses;
    }

    /**
     * With a null searchKey only the time range applies. BETWEEN includes both ends, so from=1000
     * and to=2000 keeps rows with time 1000 and 2000. Otherwise or(7) groups the seven like
     * clauses and and(2) joins that group with the range, so a row must match the text and fall
     * inside the range.
     */
    public List<ExpensePOJO.Expenses> getExpensesWith2Key(long from, long to, String key, String searchKey) {
        List<ExpensePOJO.Expenses> expenses = null;
        try {
            if (searchKey == null) {
                expenses = getHelper().getdaoExpenses().queryBuilder().orderBy("time", false).
                        where().between("time", from, to).query();
            } else {
                Where<ExpensePOJO.Expenses, ?> where = getHelper().getdaoExpenses().queryBuilder().orderBy("time", false).where();
                where.like("date", "%" + searchKey + "%");
                where.like("description", "%" + searchKey + "%");
                where.like("vat", "%" + searchKey + "%");
                where.like("price", "%" + searchKey + "%");
                where.like("amount", "%" + searchKey + "%");
                where.like("vendor", "%" + searchKey + "%");
                where.like("formattedDate", "%" + searchKey + "%");
                where.or(7);
                where.between("time", from, to);
                where.and(2);

                expenses = where.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return expenses;
    }

    /**
     * Inserts one mileage row; failures are printed and dropped.
     */
    public void addMileage(MileagePOJO.Mileage mile) {
        try {
            getHelper().getdaoMileage().create(mile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new settings row without checking for an existing one.
     */
    public void addSettngs(SettingsDefault settings) {
        try {
            getHelper().getdaoSettings().create(settings);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateMileage(MileagePOJO.Mileage mile) {
        try {
            getHelper().getdaoMileage().update(mile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the object's id; the row count is discarded.
     */
    public void deleteMileage(MileagePOJO.Mileage mile) {
        try {
            getHelper().getdaoMileage().delete(mile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All mileage rows, newest first by time.
     */
    public List<MileagePOJO.Mileage> getMileages() {
        List<MileagePOJO.Mileage> mileages = null;
        try {
            mileages = getHelper().getdaoMileage().queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mileages;
    }

    /**
     * or(5) must match the five like calls above it. A row matches when the key appears in any of
     * these columns.
     */
    public List<MileagePOJO.Mileage> getMileageWithKey(String key) {
        List<MileagePOJO.Mileage> mileages = null;
        try {
            Where<MileagePOJO.Mileage, ?> where = getHelper().getdaoMileage().queryBuilder().orderBy("time", false).where();
            where.like("date", "%" + key + "%");
            where.like("route", "%" + key + "%");
            where.like("distance", "%" + key + "%");
            where.like("total", "%" + key + "%");
            where.like("formattedDate", "%" + key + "%");
            where.or(5);

            mileages = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mileages;
    }

    /**
     * Same structure as getExpensesWith2Key, on mileage rows: a null searchKey means range only,
     * and otherwise the text group AND an inclusive time range.
     */
    public List<MileagePOJO.Mileage> getMileageWith2Key(long from, long to, String key, String searchKey) {
        List<MileagePOJO.Mileage> mileages = null;
        try {
            if (searchKey == null) {
                mileages = getHelper().getdaoMileage().queryBuilder().orderBy("time", false).
                        where().between("time", from, to).query();
            } else {
                Where<MileagePOJO.Mileage, ?> where = getHelper().getdaoMileage().queryBuilder().orderBy("time", false).where();
                where.like("date", "%" + searchKey + "%");
                where.like("route", "%" + searchKey + "%");
                where.like("distance", "%" + searchKey + "%");
                where.like("total", "%" + searchKey + "%");
                where.like("formattedDate", "%" + searchKey + "%");
                where.or(5);
                where.between("time", from, to);
                where.and(2);

                mileages = where.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mileages;
    }

    /**
     * Compares time for exact equality with date rather than a range, so only rows whose stored
     * time equals this exact value are returned, optionally narrowed by the text group.
     */
    public List<MileagePOJO.Mileage> getMileageWithDate(long date, String searchKey) {
        List<MileagePOJO.Mileage> mileages = null;
        try {
            if (searchKey == null) {
                mileages = getHelper().getdaoMileage().queryBuilder().orderBy("time", false).
                        where().eq("time", date).query();
            } else {
                Where<MileagePOJO.Mileage, ?> where = getHelper().getdaoMileage().queryBuilder().orderBy("time", false).where();
                where.like("date", "%" + searchKey + "%");
                where.like("route", "%" + searchKey + "%");
                where.like("distance", "%" + searchKey + "%");
                where.like("total", "%" + searchKey + "%");
                where.like("formattedDate", "%" + searchKey + "%");
                where.or(5);
                where.eq("time", date);
                where.and(2);

                mileages = where.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mileages;
    }

    /**
     * Generic lookup for any entity class: the helper supplies the DAO for entityClass and the
     * rows where key equals value are returned. Null on SQLException.
     */
    public ArrayList<Object> searchItem(Class<?> entityClass, String key, String value) {
        ArrayList<Object> list = null;
        try {
            list = (ArrayList<Object>) getHelper().getDao(entityClass).queryBuilder().
                    where().eq(key, value).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes by the customer's id and discards the row count; rmvCustomer(Customer) returns it
     * instead.
     */
    public void deletecustomerList(Customer customer) {

        try {
            getHelper().getdaoCustomer().delete(customer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the entity's table but keeps the table itself.
     */
    public void wipeTableData(Class<?> entityClass) {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), entityClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the object's fields from its stored row, which overwrites any unsaved changes in
     * memory.
     */
    public void refreshcustomerList(Customer customer) {
        try {
            getHelper().getdaoCustomer().refresh(customer);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike updateCustomerList, this leaves the linked Address row untouched.
     */
    public void updatecustomerList(Customer customer) {
        try {
            getHelper().getdaoCustomer().update(customer);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * All vehicles, unsorted; null on error.
     */
    public List<Vehicle> getVehicle() {
        List<Vehicle> vList = null;
        try {
            vList = getHelper().getdaoVehicle().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vList;
    }

    /**
     * Sorted by validToMilli descending, so element 0 is the entry with the latest validity end
     * for that name.
     */
    public List<Vehicle> getVehicleByName(String name) {
        List<Vehicle> vList = null;
        try {
            vList = getHelper().getdaoVehicle().queryBuilder().
                    orderBy("validToMilli", false).
                    where().
                    eq("name", name).
                    query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vList;
    }

    /**
     * The chained clauses are grouped as they are read, ((validFrom < from AND validTo > from) OR
     * validFrom = from) OR validTo = from, so the window is inclusive at both ends. For a window
     * of 100 to 200, a from of 100, 150 or 200 matches and 250 does not.
     */
    public List<Vehicle> getValidVehicle(long from) {

        List<Vehicle> vList = null;
        try {
            vList = getHelper().getdaoVehicle()
                    .queryBuilder()
                    .where()
                    .lt("validFromMilli", from)
                    .and()
                    .gt("validToMilli", from)
                    .or()
                    .eq("validFromMilli", from)
                    .or()
                    .eq("validToMilli", from)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vList;
    }

    public void addVehicle(Vehicle vehicle) {
        try {
            getHelper().getdaoVehicle().create(vehicle);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the generated id of the new row, or -1 when create throws.
     */
    public long addOfflineAPI(OfflineAPI offline) {
        long recordId = -1;
        try {
            getHelper().getdaoOfflineAPI().create(offline);
            // the auto-generated fields are valid after the create call is complete
            recordId = offline.getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recordId;
    }

    /**
     * All queued rows, in the order queryForAll gives them; null on error.
     */
    public List<OfflineAPI> getOfflineAPI() {
        List<OfflineAPI> offlineAPIs = null;
        try {
            offlineAPIs = getHelper().getdaoOfflineAPI().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return offlineAPIs;
    }


    /**
     * This delete builder touches only OfflineAPI rows; params rows whose apiID matches are
     * removed by deleteOfflineAPIParamsbyAPIID.
     */
    public void deleteOfflineAPI(long id) {
        try {
            DeleteBuilder<OfflineAPI, ?> delete = getHelper().getdaoOfflineAPI().deleteBuilder();
            Where<OfflineAPI, ?> where = delete.where();
            where.eq("id", id);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same contract as addOfflineAPI: the generated id, or -1 on error.
     */
    public long addOfflineAPIParams(OfflineAPIParams offlineAPIParams) {
        long recordId = -1;
        try {
            getHelper().getdaoOfflineAPIParams().create(offlineAPIParams);
            // the auto-generated fields are valid after the create call is complete
            recordId = offlineAPIParams.getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recordId;
    }


    /**
     * Exact match of value on the given column; null on error.
     */
    public List<OfflineAPIParams> getOfflineAPIParams(String key, String value) {
        List<OfflineAPIParams> offlineAPIParams = null;
        try {
            offlineAPIParams = getHelper().getdaoOfflineAPIParams().queryForEq(key, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return offlineAPIParams;
    }

    /**
     * Matches the params row's own id, whereas deleteOfflineAPIParamsbyAPIID matches the apiID
     * column and can remove many rows.
     */
    public void deleteOfflineAPIParamsbyID(String value) {
        try {
            DeleteBuilder<OfflineAPIParams, ?> delete = getHelper().getdaoOfflineAPIParams().deleteBuilder();
            delete.where()
                    .eq("id", value);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every params row whose apiID equals value.
     */
    public void deleteOfflineAPIParamsbyAPIID(long value) {
        try {
            DeleteBuilder<OfflineAPIParams, ?> delete = getHelper().getdaoOfflineAPIParams().deleteBuilder();
            Where<OfflineAPIParams, ?> where = delete.where();
            where.eq("apiID", value);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first row with this id, or null when none exists or the query fails.
     */
    public OfflineTaskData getOfflineTaskDataByID(String id) {
        OfflineTaskData otd = null;
        try {
            List<OfflineTaskData> otdList = getHelper().getdaoOfflineTaskData().queryBuilder().where().eq("id", id).query();
            if (otdList != null && !otdList.isEmpty())
                otd = otdList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return otd;
    }

    /**
     * The first row with this description, or null when none exists or the query fails.
     */
    public OfflineTaskData getOfflineTaskDataByDescription(String description) {
        OfflineTaskData otd = null;
        try {
            List<OfflineTaskData> otdList = getHelper().getdaoOfflineTaskData().queryBuilder().where().eq("description", description).query();
            if (otdList != null && !otdList.isEmpty())
                otd = otdList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return otd;
    }

    /**
     * Works as an upsert, checking in order: an existing row with the same id, then an existing
     * row with the same description, and only then creating a new row. A record with an unknown id
     * but a known description therefore goes to update, not create.
     */
    public void addOfflineTaskData(OfflineTaskData otv) {
        try {
            if (otv.getId() != null && getOfflineTaskDataByID(otv.getId()) != null)
                getHelper().getdaoOfflineTaskData().update(otv);
            else if (otv.getDescription() != null && getOfflineTaskDataByDescription(otv.getDescription()) != null)
                getHelper().getdaoOfflineTaskData().update(otv);
            else
                getHelper().getdaoOfflineTaskData().create(otv);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is matched against the projectID column.
     */
    public List<OfflineTaskData> getAllOfflineTaskDataByProject(String key) {
        List<OfflineTaskData> tasksLists = null;
        try {
            tasksLists = getHelper().getdaoOfflineTaskData().queryBuilder().where().eq("projectID", key).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasksLists;
    }

    /**
     * Inserts without checking for an existing apiName, so repeated calls can leave several rows,
     * and getSyncStatusByName returns only the first.
     */
    public void addSyncStatus(SyncStatus syncStatus) {
        try {
            getHelper().getdaoSyncStatus().create(syncStatus);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateSyncStatus(SyncStatus syncStatus) {
        try {
            getHelper().getdaoSyncStatus().update(syncStatus);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty check sits outside the try, so after a caught error syncStatuses is still null and
     * the method returns null, as it does when nothing matches.
     */
    public SyncStatus getSyncStatusByName(String apiName) {
        List<SyncStatus> syncStatuses = null;
        SyncStatus syncStatus = null;
        try {
            syncStatuses = getHelper().getdaoSyncStatus().queryForEq("apiName", apiName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (syncStatuses != null && !syncStatuses.isEmpty())
            syncStatus = syncStatuses.get(0);
        return syncStatus;
    }

    /**
     * Removes every event whose projectID equals value; deleteEventsOfCustomer does the same on
     * customerID.
     */
    public void deleteEvents(String value) {
        try {
            DeleteBuilder<Event, ?> delete = getHelper().getdaoEvent().deleteBuilder();
            Where<Event, ?> where = delete.where();
            where.eq("projectID", value);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This matches on customerID, removing all events of that customer.
     */
    public void deleteEventsOfCustomer(String value) {
        try {
            DeleteBuilder<Event, ?> delete = getHelper().getdaoEvent().deleteBuilder();
            Where<Event, ?> where = delete.where();
            where.eq("customerID", value);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //-----------------------------------  Mileage Settings -------------------------

    public void addMileageSettings(MileageSettingsPojo mileagesettings) {
        try {
            getHelper().getdaoMileageSettings().create(mileagesettings);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public List<MileageSettingsPojo> getVehicleSettingsByLabel(String label) {

        List<MileageSettingsPojo> vehicleSettings = null;
        try {
            // Matches on column mileage1. getVehicleSettingsByName does the same on mileage2.
            vehicleSettings = getHelper().getdaoMileageSettings().queryBuilder().
                    where().
                    eq("mileage1", label).
                    query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vehicleSettings;
    }

    /**
     * Rows whose mileage2 column equals name; null on error.
     */
    public List<MileageSettingsPojo> getVehicleSettingsByName(String name) {

        List<MileageSettingsPojo> vehicleSettings = null;
        try {
            vehicleSettings = getHelper().getdaoMileageSettings().queryBuilder().
                    where().
                    eq("mileage2", name).
                    query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vehicleSettings;
    }

    /**
     * Catches any exception, as getAllDefaultSettings does, so null covers both SQL and other
     * failures.
     */
    public List<MileageSettingsPojo> getmileageDefaultSettings() {
        List<MileageSettingsPojo> defaultsettings = null;
        try {
            defaultsettings = getHelper().getdaoMileageSettings().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultsettings;
    }
}
