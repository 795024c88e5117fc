/*
 * Keeps one process-wide ORMLite helper over norrivex_data.sqlite, creates the entity tables and
 * hands out a DAO for each entity type. Callers obtain the shared instance through getHelper,
 * which counts each acquisition, and release it with close, which shuts the connection and clears
 * the shared reference when the count returns to zero. Table creation runs through the same list
 * on first creation and on every version upgrade. Each getdao method asks the shared helper for a
 * DAO of its entity class. The static DAO fields those methods test are never assigned in this
 * class, so every call reaches getDao.
 */
package com.norrivex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.util.ZLog;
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
import com.norrivex.android.vo.UserInfo;
import com.norrivex.android.vo.UserManagedFieldsConfig;
import com.norrivex.android.vo.Vehicle;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a single process-wide ORMLite helper over norrivex_data.sqlite. A usage counter means
 * close() releases the connection only when the last user lets go.
 */
public class ZDataDBHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * This tag goes into one log line each in onCreate and onUpgrade, alongside a line logged
	 * under the full class name.
	 */
	private static String tag = ZDataDBHelper.class.getSimpleName();
	/**
	 * Raising this number makes the next open call onUpgrade, which only adds missing tables.
	 * Tables that already exist keep their stored columns, so a changed field on an existing
	 * entity is not applied here.
	 */
	private static final int DATABASE_VERSION = 8;
	/**
	 * getHelper increments this counter and close decrements it. It is shared by every instance
	 * because it is static.
	 */
	private static final AtomicInteger USAGE_COUNTER = new AtomicInteger(0);
	/**
	 * These fields are only read by the getters below. Since nothing here writes them, they stay
	 * null.
	 */
	private static Dao<Customer, ?> daoCustomer;
	private static Dao<Product, ?> daoProducts;
	private static Dao<Event, ?> daoEvent;
	private static Dao<Task, ?> daoTasks;
	private static Dao<Dashboard, ?> daoDashboard;
	private static Dao<Project, ?> daoProjects;
	private static Dao<RActivity, ?> daoRActivity;
	private static Dao<Configuration, ?> daoConfig;
	private static Dao<SyncStatus, ?> daoSyncStatus;
	private static Dao<FinancialYears, ?> daoFinancialYears;
	private static Dao<Accounts, ?> daoAccounts;
	private static Dao<Currency, ?> daoCurrency;
	private static Dao<ExpensePOJO.Expenses, ?> daoExpenses;
	private static Dao<Vehicle, ?> daoVehicle;
	private static Dao<MileagePOJO.Mileage, ?> daoMileages;
	private static Dao<OfflineAPI, ?> daoOfflineAPI;
	private static Dao<OfflineAPIParams, ?> daoOfflineAPIParams;
	private static Dao<OfflineTaskData, ?> daoOfflineTaskData;
	private static Dao<MileageSettingsPojo, ?> daoMileageSettings;
	private static Dao<SettingsDefault, ?> daoSettings;
	/**
	 * getHelper sets this shared instance, and close resets it to null when the last user releases
	 * it.
	 */
	private static ZDataDBHelper helper = null;

	/**
	 * The constructor is package-private. An instance built directly does not touch the usage
	 * counter, and the getters still use the shared helper rather than that instance.
	 */
	ZDataDBHelper(Context context) {
		super(context, ZConstants.SQLITE_FILE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * getHelper is synchronized so that two first calls cannot create two helpers. The context is
	 * used only by the call that creates the helper, and later calls ignore it. The counter rises
	 * on every call, including reuse.
	 */
	public static synchronized ZDataDBHelper getHelper(Context context) {
		if (helper == null) {
			helper = new ZDataDBHelper(context);
		}
		USAGE_COUNTER.incrementAndGet();
		return helper;
	}

	/**
	 * clearTables performs no database work and always returns true.
	 */
	public boolean clearTables() {
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
		ZLog.log(tag, "onCreate called");
		ZLog.log(ZDataDBHelper.class.getName(), "onCreate");
		// Tables are created one at a time, each only if it does not exist yet. If one fails, the
		// tables created before it remain. The SQLException is rethrown unchecked because this
		// override cannot declare it.
		try {

			// Address, UserInfo and UserManagedFieldsConfig get tables here but have no DAO getter
			// in this class.
			TableUtils.createTableIfNotExists(connectionSource, Customer.class);
			TableUtils.createTableIfNotExists(connectionSource, Address.class);
			TableUtils.createTableIfNotExists(connectionSource, Configuration.class);
			TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, UserManagedFieldsConfig.class);
			TableUtils.createTableIfNotExists(connectionSource, Project.class);
			TableUtils.createTableIfNotExists(connectionSource, RActivity.class);
			TableUtils.createTableIfNotExists(connectionSource, Event.class);
			TableUtils.createTableIfNotExists(connectionSource, Task.class);
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils.createTableIfNotExists(connectionSource, Dashboard.class);
			TableUtils.createTableIfNotExists(connectionSource, FinancialYears.class);
			TableUtils.createTableIfNotExists(connectionSource, Accounts.class);
			TableUtils.createTableIfNotExists(connectionSource, Currency.class);
			TableUtils.createTableIfNotExists(connectionSource, ExpensePOJO.Expenses.class);
			TableUtils.createTableIfNotExists(connectionSource, MileagePOJO.Mileage.class);
			TableUtils.createTableIfNotExists(connectionSource, Vehicle.class);
			TableUtils.createTableIfNotExists(connectionSource, OfflineAPI.class);
			TableUtils.createTableIfNotExists(connectionSource, OfflineAPIParams.class);

			TableUtils.createTableIfNotExists(connectionSource, OfflineTaskData.class);
			TableUtils.createTableIfNotExists(connectionSource, SyncStatus.class);
			TableUtils.createTableIfNotExists(connectionSource, SettingsDefault.class);
			TableUtils.createTableIfNotExists(connectionSource, MileageSettingsPojo.class);

		} catch (SQLException e) {
			ZLog.logError(ZDataDBHelper.class.getName(),
					"Can't create database", e);
			// The unchecked exception propagates to whichever call opened the database and
			// triggered onCreate.
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs,
			int oldVersion, int newVersion) {
		ZLog.log(tag, "onUpgrade called");
		ZLog.log(ZDataDBHelper.class.getName(), "onUpgrade");
		// There are no per-version migration steps here. The upgrade only reruns the same creation
		// list as onCreate, which adds the tables that are missing and keeps the stored ones.
		onCreate(sqLiteDatabase, cs);

	}

	/**
	 * getdaoSyncStatus returns helper.getDao(SyncStatus.class). If that throws, it prints the
	 * stack trace and returns the field, which is null. It reads the static helper, so getHelper
	 * must have been called without the count since dropping to zero. Otherwise helper is null and
	 * the call throws a NullPointerException.
	 */
	public Dao<SyncStatus, ?> getdaoSyncStatus() {
		if (daoSyncStatus == null) {
			try {
				return helper.getDao(SyncStatus.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoSyncStatus;
	}

	/**
	 * Same pattern as getdaoSyncStatus, and the following getters repeat it. A null return means
	 * getDao threw an exception.
	 */
	public Dao<OfflineAPI, ?> getdaoOfflineAPI() {
		if (daoOfflineAPI == null) {
			try {
				return helper.getDao(OfflineAPI.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoOfflineAPI;
	}

	public Dao<OfflineAPIParams, ?> getdaoOfflineAPIParams() {
		if (daoOfflineAPIParams == null) {
			try {
				return helper.getDao(OfflineAPIParams.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoOfflineAPIParams;
	}

	public Dao<OfflineTaskData, ?> getdaoOfflineTaskData() {
		if (daoOfflineTaskData == null) {
			try {
				return helper.getDao(OfflineTaskData.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoOfflineTaskData;
	}

	public Dao<Customer, ?> getdaoCustomer() {
		if (daoCustomer == null) {
			try {
				return helper.getDao(Customer.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoCustomer;
	}

	public Dao<Product, ?> getdaoProducts() {
		if (daoProducts == null) {
			try {
				return helper.getDao(Product.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoProducts;
	}

	public Dao<Event, ?> getdaoEvent() {
		if (daoEvent == null) {
			try {
				return helper.getDao(Event.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoEvent;
	}

	public Dao<Task, ?> getdaoTasks() {
		if (daoTasks == null) {
			try {
				return helper.getDao(Task.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoTasks;
	}

	public Dao<Dashboard, ?> getdaoDashboard() {
		if (daoDashboard == null) {
			try {
				return helper.getDao(Dashboard.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoDashboard;
	}

	public Dao<Project, ?> getdaoProjects() {
		if (daoProjects == null) {
			try {
				return helper.getDao(Project.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoProjects;
	}

	public Dao<Configuration, ?> getdaoConfig() {
		if (daoConfig == null) {
			try {
				return helper.getDao(Configuration.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoConfig;
	}

	public Dao<RActivity, ?> getdaoRActivity() {
		if (daoRActivity == null) {
			try {
				return helper.getDao(RActivity.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoRActivity;
	}

	public Dao<FinancialYears, ?> getdaoFinancialYears() {
		if (daoFinancialYears == null) {
			try {
				return helper.getDao(FinancialYears.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoFinancialYears;
	}

	public Dao<Accounts, ?> getdaoAccounts() {
		if (daoAccounts == null) {
			try {
				return helper.getDao(Accounts.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoAccounts;
	}

	public Dao<Currency, ?> getdaoCurrency() {
		if (daoCurrency == null) {
			try {
				return helper.getDao(Currency.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoCurrency;
	}

	public Dao<ExpensePOJO.Expenses, ?> getdaoExpenses() {
		if (daoExpenses == null) {
			try {
				return helper.getDao(ExpensePOJO.Expenses.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoExpenses;
	}

	public Dao<Vehicle, ?> getdaoVehicle() {
		if (daoVehicle == null) {
			try {
				return helper.getDao(Vehicle.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoVehicle;
	}

	/**
	 * Its field is named daoMileages, plural, while the method name is singular.
	 */
	public Dao<MileagePOJO.Mileage, ?> getdaoMileage() {
		if (daoMileages == null) {
			try {
				return helper.getDao(MileagePOJO.Mileage.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoMileages;
	}

	/**
	 * This getter serves SettingsDefault, the entity the system settings endpoints map to in the
	 * local tables.
	 */
	public Dao<SettingsDefault, ?> getdaoSettings() {
		if (daoSettings == null) {
			try {
				return helper.getDao(SettingsDefault.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoSettings;
	}

	/**
	 * This returns the MileageSettingsPojo DAO; getdaoMileage returns the MileagePOJO.Mileage DAO.
	 */
	public Dao<MileageSettingsPojo, ?> getdaoMileageSettings() {
		if (daoMileageSettings == null) {
			try {
				return helper.getDao(MileageSettingsPojo.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return daoMileageSettings;
	}

	/**
	 * close() must be paired one-to-one with getHelper. The underlying connection closes only when
	 * the counter reaches exactly zero; the next getHelper then opens a new helper.
	 */
	@Override
	public void close() {
		// only close once the last user of the shared helper releases it
		if (USAGE_COUNTER.decrementAndGet() == 0) {
			// With two getHelper calls, the counter goes to 2. The first close takes it to 1 and
			// changes nothing, and the second takes it to 0 and closes here. An unpaired extra
			// close drives the counter to -1, after which each later pair leaves it one short of
			// zero, so the connection never closes.
			super.close();
			// Clearing the reference makes the next getHelper build a fresh helper instead of
			// returning the closed one.
			helper = null;
		}
	}

}
