/*
 * Callback that receives a name with its ObservedValue on each event.
 */
package BriteTix;

interface ValueListener { 
	void onEvent(String name, ObservedValue value); 
}
