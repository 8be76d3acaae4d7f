/*
 * Callback taking a search string; implementers decide what showRecordDates does with it.
 */
package israel14.mobile.interfaces;

public interface InterfaceRecord {
  void showRecordDates(String searchValue);
}
