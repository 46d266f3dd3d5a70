package com.lanlador.khudarji.models.product;

import java.io.Serializable;

// Element type of Product.characteristics; no member is read, Serializable because Product is.
public class Characteristic implements Serializable {
}
