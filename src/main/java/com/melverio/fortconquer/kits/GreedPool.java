/*
 * Hands out pooled objects first-in first-out and falls back to the generator when the pool is
 * empty, so get never waits. Every pool adds itself to the shared _pools list when constructed, so
 * resetAll can empty them all. Each pool's list is accessed only while locked.
 */
package com.melverio.fortconquer.kits;

import java.util.ArrayList;
import java.util.List;

public class GreedPool<T> implements ObjectPool<T>{	
	protected ObjectGenerator<T> generator;
	protected List<T> pool = new ArrayList<T>();
	
	public GreedPool(ObjectGenerator<T> generator, int initAmount){
		this.generator = generator;	
		this.initPool(initAmount);
		this.registerSelf();
	}
	
	private void initPool(int initAmount){
		if(initAmount <= 0) return;
		synchronized(pool){
			for(int i = 0; i < initAmount; i++){
				this.pool.add(this.generator.newObject());
			}
		}
	}
	
	private void registerSelf(){
		synchronized(_pools){
			_pools.add(this);
		}
	}

	@Override
	public T get() {
		synchronized(pool){
			if(pool.isEmpty()){
				return this.generator.newObject();
			}else{			
				return pool.remove(0);
			}
		}
	}

	@Override
	public void put(T obj) {
		if(obj != null){
			synchronized(pool){
				pool.add(obj);
			}
		}
	}

	// clear the list, not release the memory.
	@Override
	public void reset() {
		synchronized(pool){
			pool.clear();
		}
	}	
	
	
	public static void resetAll(){
		synchronized(_pools){
			for(int i = 0; i < _pools.size(); i++){
				_pools.get(i).reset();
			}
		}
	}
}
