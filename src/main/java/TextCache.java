// Text settings shared by the screens (ParkingHero.resources): the size the splash prompt is drawn in.
class TextCache
{
    int fontSize = 12;
}
