// Stand-in for the outside Amazon in-app purchasing SDK (no Amazon store service here).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
