/*
 * Main-thread task that hands the parsed personas list to the fragment's picker view.
 */
package flipboard.activities;

import flipboard.model.GiftOfFlipboardPersonas;

final class PersonasUpdateTask implements Runnable {
   final GiftPersonasCallback outer;
   final GiftOfFlipboardPersonas personas;

    PersonasUpdateTask(GiftPersonasCallback outer, GiftOfFlipboardPersonas personas) {
        this.outer = outer;
        this.personas = personas;
    }

    @Override
    public final void run() {
        // pickerView is read at run time, so the task uses whichever view the fragment holds at
        // that moment.
        outer.fragment.pickerView.setPersonas(this.personas.personas);
    }
}
