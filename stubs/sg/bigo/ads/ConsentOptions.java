/* Stand-in for Bigo Ads' ConsentOptions: the kinds of user consent. */
package sg.bigo.ads;

public enum ConsentOptions {
    CCPA
}
