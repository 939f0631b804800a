/*
 * Supplies the Airship keys and secrets, the production flag and the GCM sender that the
 * application reads at startup.
 */
package pt.fenvenor.application;

public interface TPConfigurationInterface {

	public String getUAdevelopmentAppKey();

	public String getUAdevelopmentAppSecret();

	public String getUAproductionAppKey();

	public String getUAproductionAppSecret();

	public boolean isUAinProduction();

	public String getGCMSender();
}
