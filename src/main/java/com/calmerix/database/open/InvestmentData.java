package com.calmerix.database.open;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The investment figures of a ticker entry. Nothing of it is read yet, so every key is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvestmentData {
}
