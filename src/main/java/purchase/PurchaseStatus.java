/*
 * Holds three fixed status constants, whose declaration order sets ordinals 0 to 2.
 */
package purchase;

public enum PurchaseStatus {
  PurchasedSuccessfully,
  Pending,
  UNSPECIFIED
}
