package com.solvilix.community.helper;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of AsyncImageLoader's pool: last in, first out, so the images a scroll has just
 * brought into view are decoded before the ones it has passed.
 */
public class ImageTaskStack extends LinkedBlockingDeque<Runnable> {

    @Override
    public boolean offer(Runnable runnable) {
        return super.offerFirst(runnable);
    }

    @Override
    public boolean add(Runnable runnable) {
        return offer(runnable);
    }

    @Override
    public void put(Runnable runnable) throws InterruptedException {
        super.putFirst(runnable);
    }
}
