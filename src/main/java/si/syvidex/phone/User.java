package si.syvidex.phone;

/**
 * State of the registration wizard, shared by its steps through static fields. Registration fills
 * it from a member lookup (GotData true); the steps read and complete it, and RegistrationStepThree
 * sends it to the server.
 */
public class User {
	public static boolean GotData;
	public static int Country;
	public static String Email;
	/**
	 * 1 is male; any other value is female (RegistrationStepTwo writes 2).
	 */
	public static int Gender;
	public static String HouseNumber;
	public static String Lastname;
	public static String MembershipNumber;
	public static String Name;
	public static String Phone;
	public static String Post;
	public static int PostCode;
	public static String Street;
	public static String UID;
	public static boolean UserActivated;
	public static String UserLastUpdated;
}
