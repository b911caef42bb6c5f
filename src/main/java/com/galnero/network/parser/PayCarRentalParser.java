/*
 * Runs the PayParser step first to fill payOrderInfo. It then builds a CarRentalInfo from
 * "data.order_info" by handing it to CarRentalListParser.parserCarRental.
 */
package com.galnero.network.parser;

import com.galnero.entity.CarRentalInfo;

import org.json.JSONObject;

public class PayCarRentalParser extends PayParser{
    public CarRentalInfo carRentalInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        super.parser(json);
        if (json != null && !"".equals(json)){
            final JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null){
                JSONObject carInfoJson = jsonObject.optJSONObject("order_info");
                // A CarRentalInfo is created whenever "data" exists, even when order_info is
                // absent and carInfoJson is null.
                carRentalInfo = new CarRentalInfo();
                CarRentalListParser.parserCarRental(carRentalInfo, carInfoJson);
            }
        }
    }
}
