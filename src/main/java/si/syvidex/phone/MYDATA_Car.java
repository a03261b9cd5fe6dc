/*
 * Holds one car's record (registration number, model, VIN, three dates kept as separate year,
 * month and day ints, an insurance selection index and policy text) and converts it to and from
 * JSON. Months are kept 0-based, as Calendar uses them. The string setters parse dd.MM.yyyy text,
 * and the getString methods print day.month.year with the month shifted back up by one. saveData
 * rebuilds the nested "myCar" object inside the public jsonObject, whose text the caller stores.
 * getJSONData reads stored text back through that same "myCar" key, so saveData has to run before
 * jsonObject is serialized for saving.
 */
package si.syvidex.phone;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MYDATA_Car {

    private String _RegistrationNumber = "";
    private String _ModelDescription = "";
    private String _VINNumber = "";
    /**
     * Each date is three ints with a 0-based month, so 0 is the first month; until a setter or
     * getJSONData runs, all three stay 0.
     */
    private int _DateNextRegistration_Year = 0;
    private int _DateNextRegistration_Month = 0;
    private int _DateNextRegistration_Day = 0;
    private int _DateNextInspection_Year = 0;
    private int _DateNextInspection_Month = 0;
    private int _DateNextInspection_Day = 0;
    /**
     * Starts at -1 rather than 0 and stays there until setInsurance or getJSONData assigns it;
     * saveData writes whatever value is held.
     */
    private int _InsuranceSelection = -1;
    private int _InsuranceDateExpiry_Year = 0;
    private int _InsuranceDateExpiry_Month = 0;
    private int _InsuranceDateExpiry_Day = 0;
    private String _InsurancePolicyNumber = "";
    
    /**
     * Document whose text the caller persists; only its "myCar" entry is read back by getJSONData,
     * and the other top-level keys come only from the constructor.
     */
    public JSONObject jsonObject = new JSONObject ();



    public MYDATA_Car ()
    {
    	try 
    	{
			// Top-level defaults; the last put nests a copy of them under "myCar", the entry that
			// saveData later replaces.
			jsonObject.put("registration_number", "");
			jsonObject.put("model", "");
			jsonObject.put("VIN", "");
			jsonObject.put("date_next_registration_year", 0);
			jsonObject.put("date_next_registration_month", 0);
			jsonObject.put("date_next_registration_day", 0);
			jsonObject.put("date_next_inspection_year", 0);
			jsonObject.put("date_next_inspection_month", 0);
			jsonObject.put("date_next_inspection_day", 0);
			jsonObject.put("insurance_selection", 0);
			jsonObject.put("insurance_date_expiry_year", 0);
			jsonObject.put("insurance_date_expiry_month", 0);
			jsonObject.put("insurance_date_expiry_day", 0);

			// Round-tripping through toString builds a separate object holding the thirteen keys
			// above, taken before "myCar" itself is added, so it neither contains itself nor
			// shares values with the top level.
			jsonObject.put("myCar", new JSONObject(jsonObject.toString()));
		} 
    	catch (JSONException e) 
    	{
		}
    }
    
    public String getRegistrationNumber ()
    {
    	return _RegistrationNumber;
    }
    
    public void setRegistrationNumber (String RegistrationNumber)
    {
    	_RegistrationNumber = RegistrationNumber;
    }

    public String getModelDescription ()
    {
    	return _ModelDescription;
    }

    public void setModelDescription (String ModelDescription)
    {
    	_ModelDescription = ModelDescription;
    }
    
    public String getVINNumber ()
    {
    	return _VINNumber;
    }

    public void setVINNumber (String VINNumber)
    {
    	_VINNumber = VINNumber;
    }

    public int getDateNextRegistraton_Year ()
    {
    	return _DateNextRegistration_Year;
    }

    public int getDateNextRegistraton_Month ()
    {
    	return _DateNextRegistration_Month;
    }

    public int getDateNextRegistraton_Day ()
    {
    	return _DateNextRegistration_Day;
    }

    /**
     * Takes the month already 0-based, as DatePicker and Calendar give it; no range check is done.
     */
    public void setDateNextRegistraton (int _Year, int _Month, int _Day)
    {
        _DateNextRegistration_Year = _Year;
        _DateNextRegistration_Month = _Month;
        _DateNextRegistration_Day = _Day;
    }

    /**
     * The text must follow the dd.MM.yyyy pattern, and the month is stored 0-based as Calendar
     * returns it. SimpleDateFormat is lenient by default, so a day or month out of range rolls
     * over into the next month or year instead of failing. Text that does not parse, such as an
     * empty one, leaves the date as it was.
     */
    public void setDateNextRegistraton (String dateStr)
    {
        SimpleDateFormat curFormater = new SimpleDateFormat ("dd.MM.yyyy");
        Date dateObj = null;
        try 
        {
            dateObj = curFormater.parse (dateStr);
        } 
        catch (Exception e) 
        {
            return;
        }

        // Set Date
        Calendar cal = Calendar.getInstance ();
        // Reading through Calendar gives the 0-based month the int setters and getString methods
        // assume, so "05.03.yyyy" text stores Day 5 and Month 2.
        cal.setTime (dateObj);
        
        _DateNextRegistration_Year = cal.get (Calendar.YEAR);
        _DateNextRegistration_Month = cal.get (Calendar.MONTH);
        _DateNextRegistration_Day = cal.get (Calendar.DATE);
    }

    /**
     * Unpadded day.month.year with a trailing space, adding 1 to the stored month: Day 5 and Month
     * 2 print "5.3.<year> ", and the untouched defaults print "0.1.0 ".
     */
    public String getStringDateNextRegistration ()
    {
        return new StringBuilder()
            .append (_DateNextRegistration_Day)
            .append (".")
            .append (_DateNextRegistration_Month+1)
            .append (".")
            .append (_DateNextRegistration_Year)
            .append (" ")
            .toString ();
    }



    public int getDateNextInspection_Year ()
    {
    	return _DateNextInspection_Year;
    }

    public int getDateNextInspection_Month ()
    {
    	return _DateNextInspection_Month;
    }

    public int getDateNextInspection_Day ()
    {
    	return _DateNextInspection_Day;
    }

    /**
     * Same parsing as setDateNextRegistraton(String) but writes only the inspection fields; null
     * or unparseable text returns early and leaves them as they were.
     */
    public void setDateNextInspection (String dateStr)
    {
        SimpleDateFormat curFormater = new SimpleDateFormat ("dd.MM.yyyy");
        Date dateObj = null;
        try 
        {
            dateObj = curFormater.parse (dateStr);
        } 
        catch (Exception e) 
        {
            return;
        }

        // Set Date
        Calendar cal = Calendar.getInstance ();
        cal.setTime (dateObj);
        
        _DateNextInspection_Year = cal.get (Calendar.YEAR);
        _DateNextInspection_Month = cal.get (Calendar.MONTH);
        _DateNextInspection_Day = cal.get (Calendar.DATE);
    }

    public void setDateNextInspection (int _Year, int _Month, int _Day)
    {
        _DateNextInspection_Year = _Year;
        _DateNextInspection_Month = _Month;
        _DateNextInspection_Day = _Day;
    }

    /**
     * Same unpadded, trailing-space format as getStringDateNextRegistration, with the 0-based
     * month shifted up by one.
     */
    public String getStringDateNextInspection ()
    {
        return new StringBuilder()
            .append (_DateNextInspection_Day)
            .append (".")
            .append (_DateNextInspection_Month+1)
            .append (".")
            .append (_DateNextInspection_Year)
            .append (" ")
            .toString ();
    }
    
    public int getInsuranceDateExpiry_Year ()
    {
    	return _InsuranceDateExpiry_Year;
    }

    public int getInsuranceDateExpiry_Month ()
    {
    	return _InsuranceDateExpiry_Month;
    }

    public int getInsuranceDateExpiry_Day ()
    {
    	return _InsuranceDateExpiry_Day;
    }

    public void setInsuranceDateExpiry (int _Year, int _Month, int _Day)
    {
        _InsuranceDateExpiry_Year = _Year;
        _InsuranceDateExpiry_Month = _Month;
        _InsuranceDateExpiry_Day = _Day;
    }
    
    /**
     * Parses dd.MM.yyyy like the other string setters and writes only the expiry fields; a parse
     * failure leaves them unchanged.
     */
    public void setInsuranceDateExpiry (String dateStr)
    {
        SimpleDateFormat curFormater = new SimpleDateFormat ("dd.MM.yyyy");
        Date dateObj = null;
        try 
        {
            dateObj = curFormater.parse (dateStr);
        } 
        catch (Exception e) 
        {
            return;
        }

        // Set Date
        Calendar cal = Calendar.getInstance ();
        cal.setTime (dateObj);
        
        _InsuranceDateExpiry_Year = cal.get (Calendar.YEAR);
        _InsuranceDateExpiry_Month = cal.get (Calendar.MONTH);
        _InsuranceDateExpiry_Day = cal.get (Calendar.DATE);
    }

    /**
     * Same format as the other date strings, month shifted up by one from its stored 0-based
     * value.
     */
    public String getStringInsuranceDateExpiry ()
    {
        return new StringBuilder()
            .append (_InsuranceDateExpiry_Day)
            .append (".")
            .append (_InsuranceDateExpiry_Month+1)
            .append (".")
            .append (_InsuranceDateExpiry_Year)
            .append (" ")
            .toString ();
    }
    
    
    
    
    /**
     * Position of the chosen insurance entry as a list index, not its text.
     */
    public int getInsuranceSelection ()
    {
    	return _InsuranceSelection;
    }
    
    public String getInsurancePolicyNumber ()
    {
    	return _InsurancePolicyNumber;
    }

    /**
     * Stores the index as given, with no check against the number of choices.
     */
    public void setInsurance (int _selection)
    {
        _InsuranceSelection = _selection;
    }

    public void setInsuranceText (String _policyNumber)
    {
        _InsurancePolicyNumber = _policyNumber;
    }

    /**
     * Parses jsonString, takes its "myCar" object and copies each of the fourteen keys into the
     * fields. Any get call throws JSONException when its key is missing or has the wrong type; the
     * method then logs and returns false, but fields assigned before the failing key keep their
     * new values, so the object can be left partly updated. Returns true only when every key was
     * read.
     */
    public boolean getJSONData (String jsonString)
    {
        JSONObject jsonMyCar;
        boolean result = false;
        try
        {
            jsonMyCar = new JSONObject (jsonString).getJSONObject ("myCar");
            
            _RegistrationNumber = jsonMyCar.getString ("registration_number");
            _ModelDescription = jsonMyCar.getString ("model");
            _VINNumber = jsonMyCar.getString ("VIN");
            _DateNextRegistration_Year = jsonMyCar.getInt ("date_next_registration_year");
            _DateNextRegistration_Month = jsonMyCar.getInt ("date_next_registration_month");
            _DateNextRegistration_Day = jsonMyCar.getInt ("date_next_registration_day");
            _DateNextInspection_Year = jsonMyCar.getInt ("date_next_inspection_year");
            _DateNextInspection_Month = jsonMyCar.getInt ("date_next_inspection_month");
            _DateNextInspection_Day = jsonMyCar.getInt ("date_next_inspection_day");
            _InsuranceSelection = jsonMyCar.getInt ("insurance_selection");
            _InsurancePolicyNumber = jsonMyCar.getString ("insurance_policy_number");
            _InsuranceDateExpiry_Year = jsonMyCar.getInt ("insurance_date_expiry_year");
            _InsuranceDateExpiry_Month = jsonMyCar.getInt ("insurance_date_expiry_month");
            _InsuranceDateExpiry_Day = jsonMyCar.getInt ("insurance_date_expiry_day");

            result = true;
        }
        catch (JSONException e)
        {
            Log.w ("myCar.getJSON", e.getMessage ());
            result = false;
        }
        return result;
    }

    public boolean saveData ()
    {
    	boolean result = false;
        JSONObject jObject = new JSONObject ();

        try 
        {
			jObject.put ("registration_number", _RegistrationNumber);
			jObject.put ("model", _ModelDescription);
			jObject.put ("VIN", _VINNumber);
			jObject.put ("date_next_registration_year", _DateNextRegistration_Year);
			jObject.put ("date_next_registration_month", _DateNextRegistration_Month);
			jObject.put ("date_next_registration_day", _DateNextRegistration_Day);
			jObject.put ("date_next_inspection_year", _DateNextInspection_Year);
			jObject.put ("date_next_inspection_month", _DateNextInspection_Month);
			jObject.put ("date_next_inspection_day", _DateNextInspection_Day);
			jObject.put ("insurance_selection", _InsuranceSelection);
			jObject.put ("insurance_policy_number", _InsurancePolicyNumber);
			jObject.put ("insurance_date_expiry_year", _InsuranceDateExpiry_Year);
			jObject.put ("insurance_date_expiry_month", _InsuranceDateExpiry_Month);
			jObject.put ("insurance_date_expiry_day", _InsuranceDateExpiry_Day);
	        jsonObject.put ("myCar", jObject);
			result = true;
		} 
        catch (JSONException e)
        {
            Log.w ("myCar.saveData", e.getMessage ());
        	result = false;
		}
        
		return result;
	}
}
