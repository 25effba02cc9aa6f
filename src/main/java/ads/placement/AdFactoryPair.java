/*
 * Hands out two ad factories, each created when it is requested.
 */
package ads.placement;

public interface AdFactoryPair {
    AdFactory getFirstFactory();

    AdFactory getSecondFactory();
}
