package si.syvidex.phone;

import android.os.AsyncTask;

/**
 * Asks the server whether the given phone number belongs to a hearing-impaired user (the
 * CheckStatusGluhi call of SOAP_KodaGluhi, with the number as the code) and reports the answer
 * through Traffic_flow.setHearingImpaired. Nothing is reported when no answer arrived, so the
 * question is asked again on a later resume.
 */
public class GetIsHearingImpaired extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... phone) {
		ALL_Prefs.kodaGluhi = phone[0];
		SOAP_KodaGluhi client = new SOAP_KodaGluhi(null);
		int status = client.getKodaGluhi();
		// getKodaGluhi sets jsonObject only once the reply has been parsed.
		if (client.jsonObject == null)
			return null;
		return status == 1;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result != null)
			Traffic_flow.setHearingImpaired(result);
	}
}
