package si.syvidex.phone;

/**
 * One coupon of a Category. Nothing reads a coupon's data (the member screens read the coupons
 * from the member JSON), so it holds none.
 */
public class Coupon
{
}
