/*
 * Plain holder for one Google Play purchase record: order id, package name, developer payload,
 * purchase token, product id, purchase time and purchase state. It does no parsing or validation.
 * Values arrive through the full constructor or the setters, and toString prints all seven for
 * logging or debugging.
 */
package br.com.pelranix.nuvemjornaleiro.models;

public class GooglePlay {
	private String orderId;
	private String packageName;
	private String developerPayload;
	private String purchaseToken;
	private String productId;
	private long purchaseTime;
	private long purchaseState;
	
	/**
	 * Leaves the five strings null and both long fields at 0.
	 */
	public GooglePlay() {
	}
	
	/**
	 * Copies the arguments unchecked, in the order orderId, packageName, developerPayload,
	 * purchaseToken, productId, purchaseTime, purchaseState. Swapping two String arguments
	 * compiles without any warning.
	 */
	public GooglePlay(String orderId, String packageName, String developerPayload,
			String purchaseToken, String productId, long purchaseTime,
			long purchaseState) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.developerPayload = developerPayload;
		this.purchaseToken = purchaseToken;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
	}



	@Override
	public String toString() {
		// Includes the purchase token and developer payload verbatim, so anything that logs this
		// string records them too.
		return "GooglePlay [orderId=" + orderId + ", packageName="
				+ packageName + ", developerPayload=" + developerPayload
				+ ", purchaseToken=" + purchaseToken + ", productId="
				+ productId + ", purchaseTime=" + purchaseTime
				+ ", purchaseState=" + purchaseState + "]";
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getProductId() {
		return productId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public long getPurchaseState() {
		return purchaseState;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setPurchaseState(long purchaseState) {
		this.purchaseState = purchaseState;
	}
	

}
