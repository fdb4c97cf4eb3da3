/*
 * Shared number and date formats plus helpers that format a value with them. Each helper returns
 * "" for null instead of calling the format.
 */
package au.com.bravitro.trademax.client.support.format;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formats {
	private Formats(){}
	
	/**
	 * Up to four decimals with trailing zeros dropped and no grouping, so 12.5 gives "12.5".
	 */
	public static final NumberFormat CURRENCY_FORMAT = new DecimalFormat("#.####");
	
	/**
	 * Uses the default locale's grouping and decimal symbols.
	 */
	public static final NumberFormat UNITS_FORMAT = NumberFormat.getNumberInstance();
	public static final DateFormat DD_MM =new SimpleDateFormat("dd/MM");
	public static final DateFormat DD_MM_YYYY =new SimpleDateFormat("dd/MM/yyyy");
	public static final DateFormat DD_MM_YYYY_HH_MM_SS =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static final DateFormat DD_MM_YY_HH_MM_SS =new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	public static final DateFormat DD_MM_YY_HH_MM =new SimpleDateFormat("dd/MM/yy HH:mm");
	public static final DateFormat DD_MM_HH_MM_SS =new SimpleDateFormat("dd/MM HH:mm:ss");
	public static final DateFormat HH_MM_SS =new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * A pattern string only, for callers to build their own formatter.
	 */
	public static final String OPTION_EXPIRY_FORMAT="ddMMMyy";
	/**
	 * ¤ is replaced by the currency symbol of the format's locale.
	 */
	public static final NumberFormat AWS_CURRENCY_FORMAT = new DecimalFormat("¤#,###.####");	
	/**
	 * Always two decimals with grouping, so 1234.5 gives the symbol followed by "1,234.50".
	 */
	public static final NumberFormat DOLLAR_CURRENCY_FORMAT = new DecimalFormat("¤#,##0.00");
	public static final NumberFormat RISK_CURRENCY_FORMAT = new DecimalFormat("¤#,##0.00");
	public static final NumberFormat VALUE_FORMAT_2DP = new DecimalFormat("#,##0.00");
	public static final NumberFormat VALUE_FORMAT_0DP = new DecimalFormat("#,##0");
	public static final NumberFormat VALUE_FORMAT_4DP = new DecimalFormat("#,##0.0000");
	/**
	 * The percent sign is quoted as a literal, so the value is not multiplied by 100: 12.5 gives
	 * "12.50%".
	 */
	public static final NumberFormat PERCENTAGE_FORMAT_2DP = new DecimalFormat("##0.00'%'");	
	public static final NumberFormat PERCENTAGE_FORMAT_0DP = new DecimalFormat("##0'%'");
	
	public static String formatDate(Date date, DateFormat format) {
		return date != null ? 	format.format(date) : "";
	}
	public static String formatNumber(Number number, NumberFormat format) {
		return number != null ? 	format.format(number) : "";
	}
	public static String ddMMyyyy(Date date) {
		return formatDate(date, DD_MM_YYYY);
	}
	
	public static String units(Number n) {
		return formatNumber(n, UNITS_FORMAT);
	}
	
	public static String currency(Number n) {
		return formatNumber(n, CURRENCY_FORMAT);
	}
	
	public static String dateTime(Date d) {
		return formatDate(d, DD_MM_YYYY_HH_MM_SS);
	}

}
