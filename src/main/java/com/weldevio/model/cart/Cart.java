/*
 * Keeps the cart's items in a list and merges repeated items by adding their quantities together.
 */
package com.weldevio.model.cart;

import java.util.ArrayList;

public class Cart {

    private ArrayList<CartContent> carts;

    public Cart(ArrayList<CartContent> mCarts) {
        this.carts = mCarts;
    }

    public Cart() {
        carts = new ArrayList<>();
    }

    public ArrayList<CartContent> getCarts() {
        return carts;
    }

    public void setCarts(ArrayList<CartContent> mCarts) {
        this.carts = mCarts;
    }

    public void addCart(CartContent mCart) {
        // A null item is ignored.
        if (mCart != null) {
            // indexOf relies on CartContent.equals, which matches items by variant graph id, so
            // adding 3 of a variant already held at 2 leaves one item at 5.
            int nPosition = carts.indexOf(mCart);
            if (nPosition != -1) {
                CartContent cart = carts.get(nPosition);
                cart.setQuantity(cart.getQuantity() + mCart.getQuantity());
            } else {
                carts.add(mCart);
            }
        }
    }

    public void removeCart(int pos) {
        // Removes by index, and an index out of range throws IndexOutOfBoundsException.
        carts.remove(pos);
    }

    public int getProductsQuantity() {
        int productsQuantity = 0;
        for (CartContent cart : getCarts()) {
            productsQuantity += cart.getQuantity();
        }
        return productsQuantity;
    }
}
