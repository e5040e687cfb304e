/*
 * Declares a ViewModel subclass that adds no state or behaviour.
 */
import androidx.lifecycle.ViewModel;

public class MessagingViewModel extends ViewModel {
}
